// Stand-in for the host workbench's workspace: IProject/IFolder/IFile as plain java.io.File resources.
package org.talend.commons.utils.workbench.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public final class FileResources implements InvocationHandler {

    private static File workspace = new File(System.getProperty("java.io.tmpdir"), "workspace");

    private final File file;

    private final int type;

    private final File projectDir;

    private FileResources(File file, int type, File projectDir) {
        this.file = file.getAbsoluteFile();
        this.type = type;
        this.projectDir = projectDir != null ? projectDir.getAbsoluteFile() : topFolder(this.file);
    }

    public static void setWorkspace(File folder) {
        workspace = folder.getAbsoluteFile();
    }

    public static File getWorkspace() {
        return workspace;
    }

    public static IProject project(File dir) {
        return (IProject) create(dir, IResource.PROJECT, dir);
    }

    public static IFolder folder(File dir) {
        return (IFolder) create(dir, IResource.FOLDER, null);
    }

    public static IFile file(File f) {
        return (IFile) create(f, IResource.FILE, null);
    }

    private static IResource create(File f, int type, File projectDir) {
        Class<?> api = type == IResource.FILE ? IFile.class : type == IResource.FOLDER ? IFolder.class : IProject.class;
        return (IResource) Proxy.newProxyInstance(FileResources.class.getClassLoader(), new Class<?>[] { api },
                new FileResources(f, type, projectDir));
    }

    /** The project folder of a loose resource: the workspace child holding it, else its top folder. */
    private static File topFolder(File f) {
        while (f.getParentFile() != null && !f.getParentFile().equals(workspace)
                && f.getParentFile().getParentFile() != null) {
            f = f.getParentFile();
        }
        return f;
    }

    private String relative() {
        return projectDir.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static CoreException fail(String message, Throwable cause) {
        return new CoreException(new Status(Status.ERROR, "org.eclipse.core.resources", message, cause));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        try {
            return call(proxy, name, args);
        } catch (IOException e) {
            throw fail(name + " failed on " + file, e);
        }
    }

    private Object call(Object proxy, String name, Object[] args) throws IOException, CoreException {
        switch (name) {
        case "equals":
            return args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && Proxy.getInvocationHandler(args[0]) instanceof FileResources
                    && file.equals(((FileResources) Proxy.getInvocationHandler(args[0])).file);
        case "hashCode":
            return file.hashCode();
        case "toString":
            // Eclipse puts the workspace full path after the type letter; this stub puts the
            // absolute file-system path there.
            return (type == IResource.FILE ? "L" : type == IResource.FOLDER ? "F" : "P") + "/" + file;
        case "getType":
            return type;
        case "exists":
            return type == IResource.FILE ? file.isFile() : file.isDirectory();
        case "getName":
            return file.getName();
        case "getLocation":
            return Path.fromOSString(file.getPath());
        case "getLocationURI":
            return file.toURI();
        case "getFullPath":
            return new Path("/" + projectDir.getName()).append(relative());
        case "getProjectRelativePath":
            return new Path(relative());
        case "getProject":
            return project(projectDir);
        case "getParent":
            // A project's parent is null in this stub, whereas in Eclipse it is the workspace
            // root.
            if (type == IResource.PROJECT) {
                return null;
            }
            return file.getParentFile().equals(projectDir) ? project(projectDir)
                    : create(file.getParentFile(), IResource.FOLDER, projectDir);
        case "getFolder":
            return create(new File(file, args[0].toString()), IResource.FOLDER, projectDir);
        case "getFile":
            return create(new File(file, args[0].toString()), IResource.FILE, projectDir);
        case "isSynchronized":
            return true; // the file system is the workspace: always in sync
        case "refreshLocal":
            return null; // the file system is the workspace: nothing to reload
        case "members":
            File[] children = file.listFiles();
            if (children == null) {
                throw fail("Resource " + file + " does not exist.", null);
            }
            return Stream.of(children).sorted()
                    .map(c -> create(c, c.isDirectory() ? IResource.FOLDER : IResource.FILE, projectDir))
                    .toArray(IResource[]::new);
        case "create":
            if (file.exists()) {
                throw fail("Resource " + file + " already exists.", null);
            }
            if (type == IResource.FILE) {
                Files.createDirectories(file.getParentFile().toPath());
                Files.copy(args[0] == null ? InputStream.nullInputStream() : (InputStream) args[0], file.toPath());
            } else {
                Files.createDirectories(file.toPath());
            }
            return null;
        case "setContents":
            if (!file.isFile()) {
                throw fail("Resource " + file + " does not exist.", null);
            }
            Files.copy((InputStream) args[0], file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        case "getContents":
            if (!file.isFile()) {
                throw fail("Resource " + file + " does not exist.", null);
            }
            return new FileInputStream(file);
        case "delete":
            if (file.exists()) {
                try (Stream<java.nio.file.Path> paths = Files.walk(file.toPath())) {
                    for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) paths
                            .sorted(Comparator.reverseOrder())::iterator) {
                        Files.delete(p);
                    }
                }
            }
            return null;
        default:
            // Any other resource method throws here, although Eclipse's resources implement them.
            throw new UnsupportedOperationException(name + " is not provided by the workspace stand-in");
        }
    }
}
