// Stand-in for the cretin update library's UpdateConfig: the dialog theme and data source type the
// app chose. The plain dialog of this stand-in looks the same for every theme.
package com.cretin.www.cretinautoupdatelibrary.model;

public class UpdateConfig {
    private int uiThemeType;
    private int dataSourceType;

    public UpdateConfig setUiThemeType(int uiThemeType) {
        this.uiThemeType = uiThemeType;
        return this;
    }

    public UpdateConfig setDataSourceType(int dataSourceType) {
        this.dataSourceType = dataSourceType;
        return this;
    }
}
