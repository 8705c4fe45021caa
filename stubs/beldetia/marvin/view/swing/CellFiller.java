/*
 * Stand-in for the viewer's cell filler (the viewer is not part of this project): which texts the
 * cells show, from the view settings showName, showGenName, showSmiles, showFields (true or
 * false) and fields (the selected field names, comma separated).
 */
package beldetia.marvin.view.swing;

import java.util.Properties;

public class CellFiller {

    private final Properties settings;

    public CellFiller(Properties settings) {
        this.settings = settings;
    }

    public boolean isMolNameShown() {
        return Boolean.parseBoolean(settings.getProperty("showName"));
    }

    public boolean isGenNameShown() {
        return Boolean.parseBoolean(settings.getProperty("showGenName"));
    }

    public boolean isSMILESShown() {
        return Boolean.parseBoolean(settings.getProperty("showSmiles"));
    }

    public boolean getFieldsShown() {
        return Boolean.parseBoolean(settings.getProperty("showFields"));
    }

    public String[] getSelectedFields() {
        String fields = settings.getProperty("fields", "").trim();
        return fields.isEmpty() ? new String[0] : fields.split("\\s*,\\s*");
    }
}
