// Stand-in for the host workbench's repository item.
package org.talend.core.model.properties;

public class Item {

    private Property property;

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property property) {
        this.property = property;
    }
}
