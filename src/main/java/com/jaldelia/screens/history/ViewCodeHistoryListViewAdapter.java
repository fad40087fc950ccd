package com.jaldelia.screens.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldelia.R;
import com.jaldelia.data.CodeLocalStorageUtil;
import com.jaldelia.models.Code;

import java.util.List;

/**
 * Binds a list of Code objects to history rows. Each row's id is its position.
 */
public class ViewCodeHistoryListViewAdapter extends BaseAdapter {
 
    /**
     * Static and replaced by every new adapter, so it holds the inflater of the most recently
     * passed activity.
     */
    private static LayoutInflater inflater = null;
 
    private List<Code> codes;
    private Activity activity;
 
    public ViewCodeHistoryListViewAdapter(Activity activity, List<Code> codes) {
        this.activity = activity;
        this.codes = codes;
 
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return codes.size();
    }
 
    public Object getItem(int position) {
        return codes.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi = convertView;
 
        // Recycled rows are reused as they are. A new row is inflated without a parent, so its
        // root layout params are not applied.
        if (convertView == null)
            vi = inflater.inflate(R.layout.code_history_list_row, null);
 
        Code thisCode = (Code) getItem(position);
 
        // Setting all values in listview
        ImageView thumbnailImageView = (ImageView) vi.findViewById(R.id.listItemQrCodeImage);
        TextView codeTitleTextView = (TextView) vi.findViewById(R.id.listItemTitle);
        TextView insidersCircleTextView = (TextView) vi.findViewById(R.id.insidersCircleTextView);
        TextView codeDateTextView = (TextView) vi.findViewById(R.id.codeDate);
        
        // Set the qr code image
        thumbnailImageView.setImageBitmap(
        		CodeLocalStorageUtil.generateBitmapImageForCodeUrlKey(activity, thisCode.getUrl(), 50)
        		);
        
        // The code's circle and its message must both be non-null.
        codeTitleTextView.setText(thisCode.getCircle().getMessage().getContent());
        codeDateTextView.setText(thisCode.getDisplayDate());
        insidersCircleTextView.setText(thisCode.getCircle().getListOfInsiders());
 
        return vi;
    }
}
