// Stand-in for the host workbench's designer UI service (the host example may register one).
package org.talend.core.ui.services;

import org.eclipse.jface.preference.IPreferenceStore;

public interface IDesignerCoreUIService {

    IPreferenceStore getPreferenceStore();
}
