/*
 * Builds rows of buttons directly into the screen's plateList view, one button per title, and
 * reports taps by position to a single listener. The activity must already have a layout
 * containing plateList when showItem runs. Rows are appended, and nothing already in the list is
 * removed first.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callalin.npaccount.R;

import java.util.ArrayList;

/**
 * Draws item titles as buttons into the list area (plateList) of the screen's layout: one a row
 * in portrait, two in landscape. A tap tells the listener the item's position.
 */
public class NXToyPlateAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Activity activity;
    private final ArrayList<String> items;
    /**
     * Must be set before any button is tapped, because the click lambda reads this field at tap
     * time.
     */
    private ItemClickListener listener;

    public NXToyPlateAdapter(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void showItem(int orientation) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.plateList);
        // With two columns, items 0 and 1 share the first row and items 2 and 3 the next. With
        // five items, the fifth gets a row to itself.
        int columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                list.addView(row);
            }
            final int position = i;
            Button item = new Button(activity);
            item.setText(items.get(i));
            item.setTag(position);
            item.setOnClickListener(v -> listener.onItemClick(position));
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
