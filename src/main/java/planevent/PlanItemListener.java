package planevent;

import android.view.View;

public interface PlanItemListener {

    void onItemClick(View v, int position);

    void onItemDelete(int position);
}
