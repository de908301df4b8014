// Stand-in for the live SDK's beauty filter manager: keeps the chosen style and level.
package com.tencent.rtmp;

public class TXBeautyManager {
    int style, level;

    public void setBeautyStyle(int style) {
        this.style = style;
    }

    public void setBeautyLevel(int level) {
        this.level = level;
    }
}
