// Stand-in for groundrecycleradapter's OnGroupClickListener: a tap on a group header row.
package com.githang.groundrecycleradapter;

import android.view.View;

public interface OnGroupClickListener {
    void onGroupItemClick(View itemView, int groupPosition);
}
