/*
 * Builds the rows of a task-type picker list: one row per entry in the type array, plus one blank,
 * disabled separator row at actionHeaderPos. getCount resets actionHeaderPos from showProject (3
 * with the project type, 2 without), so showProject must be set before the list asks for its
 * count. getView turns a list position into an array index by moving every position at or past the
 * separator down by one. It then picks a gray-tinted icon by list position from one of two
 * position tables, and shows the plain drawable when tinting returns null.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.utils.APBitmap;

public class TaskTypePickerAdapter extends BaseAdapter {

    /**
     * Used both to get the layout inflater and to reach resources for the icon bitmaps.
     */
    private Activity activity;
    /**
     * Row labels in display order; the array length, not the icon tables, decides how many rows
     * the list has.
     */
    private String[] taskTypes;
    /**
     * Held per adapter, so it lives only as long as the activity that created it.
     */
    private LayoutInflater inflater = null;
    /**
     * Chooses both the separator position and which icon table getView uses, so it must match the
     * contents of taskTypes.
     */
    public Boolean showProject = true;
    /**
     * List position of the separator row; getCount overwrites it, so any value set here directly
     * lasts only until the next count.
     */
    public int actionHeaderPos = 3;

    public TaskTypePickerAdapter(Activity a, String[] types) {
        activity = a;
        taskTypes = types;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The separator is counted as a row, so 8 type labels give 9 rows; this call also sets
     * actionHeaderPos as a side effect.
     */
    public int getCount() {
        if (showProject) {
            actionHeaderPos = 3;
        } else {
            actionHeaderPos = 2;
        }
        return taskTypes.length + 1;
    }

    /**
     * Returns the boxed position rather than the label, so callers map the position back to a type
     * themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the separator row is disabled, so it cannot be clicked or selected.
     */
    public boolean isEnabled(int position) {
        return (position != actionHeaderPos);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // attrpos is the index into taskTypes; it differs from position only after the separator.
        int attrpos = position;
        View vi = convertView;
        // With no labels there is nothing to bind, so the recycled view is returned unchanged.
        if (taskTypes == null) {
            return vi;
        }

        // Example with showProject true (separator at 3): positions 0 to 2 read labels 0 to 2, and
        // position 4 reads label 3.
        if (position >= actionHeaderPos) {
            attrpos --;
        }

        // A recycled row is reused as is; only a missing one is inflated.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.task_type_picker_row, null);
        }

        TextView name = (TextView) vi.findViewById(R.id.task_type_name);
        ImageView image = (ImageView) vi.findViewById(R.id.task_type_image);
        // The separator keeps the row's height but shows only a light gray fill, hiding both text
        // and icon.
        if (position == actionHeaderPos) {
            vi.setBackgroundColor(Color.argb(255, 0xf3, 0xf5, 0xf5));
            name.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
        } else {
            // A recycled view may have been a separator before, so background and visibility are
            // reset on every normal row.
            vi.setBackgroundColor(Color.TRANSPARENT);
            name.setVisibility(View.VISIBLE);
            image.setVisibility(View.VISIBLE);
            String typeName = taskTypes[attrpos];
            name.setText(typeName);

            // Opaque dark gray used to tint every icon.
            int imageColor = Color.argb(255, 0x52, 0x52, 0x52);
            // The switches key on the list position, not attrpos, so each case number already
            // skips the separator slot.
            if (showProject){
                // With the project type: 0 normal, 1 project, 2 checklist, (3 separator), 4 call,
                // 5 email, 6 sms, 7 location, 8 url.
                switch (position) {
                    case 0:
                        // If tinting returns null, the untinted drawable resource is shown
                        // instead; every case below follows this pattern.
                        Bitmap bitmap_task = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_normal, imageColor);
                        if (bitmap_task != null) {
                            image.setImageBitmap(bitmap_task);
                        } else {
                            image.setImageResource(R.drawable.task_type_normal);
                        }
                        break;
                    case 1:
                        Bitmap bitmap_project = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_project, imageColor);
                        if (bitmap_project != null) {
                            image.setImageBitmap(bitmap_project);
                        } else {
                            image.setImageResource(R.drawable.task_type_project);
                        }
                        break;
                    case 2:
                        Bitmap bitmap_checklist = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_checklist, imageColor);
                        if (bitmap_checklist != null) {
                            image.setImageBitmap(bitmap_checklist);
                        } else {
                            image.setImageResource(R.drawable.task_type_checklist);
                        }
                        break;
                    case 4:
                        Bitmap bitmap_call = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_call, imageColor);
                        if (bitmap_call != null) {
                            image.setImageBitmap(bitmap_call);
                        } else {
                            image.setImageResource(R.drawable.task_type_call);
                        }
                        break;
                    case 5:
                        Bitmap bitmap_email = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_email, imageColor);
                        if (bitmap_email != null) {
                            image.setImageBitmap(bitmap_email);
                        } else {
                            image.setImageResource(R.drawable.task_type_email);
                        }
                        break;
                    case 6:
                        Bitmap bitmap_sms = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_sms, imageColor);
                        if (bitmap_sms != null) {
                            image.setImageBitmap(bitmap_sms);
                        } else {
                            image.setImageResource(R.drawable.task_type_sms);
                        }
                        break;
                    case 7:
                        Bitmap bitmap_location = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_location, imageColor);
                        if (bitmap_location != null) {
                            image.setImageBitmap(bitmap_location);
                        } else {
                            image.setImageResource(R.drawable.task_type_location);
                        }
                        break;
                    case 8:
                        Bitmap bitmap_url = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_url, imageColor);
                        if (bitmap_url != null) {
                            image.setImageBitmap(bitmap_url);
                        } else {
                            image.setImageResource(R.drawable.task_type_url);
                        }
                        break;
                }
            } else {
                // Without the project type everything after position 0 moves up by one: 0 normal,
                // 1 checklist, (2 separator), 3 call, 4 email, 5 sms, 6 location, 7 url.
                switch (position) {
                    case 0:
                        Bitmap bitmap_task = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_normal, imageColor);
                        if (bitmap_task != null) {
                            image.setImageBitmap(bitmap_task);
                        } else {
                            image.setImageResource(R.drawable.task_type_normal);
                        }
                        break;
                    case 1:
                        Bitmap bitmap_checklist = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_checklist, imageColor);
                        if (bitmap_checklist != null) {
                            image.setImageBitmap(bitmap_checklist);
                        } else {
                            image.setImageResource(R.drawable.task_type_checklist);
                        }
                        break;
                    case 3:
                        Bitmap bitmap_call = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_call, imageColor);
                        if (bitmap_call != null) {
                            image.setImageBitmap(bitmap_call);
                        } else {
                            image.setImageResource(R.drawable.task_type_call);
                        }
                        break;
                    case 4:
                        Bitmap bitmap_email = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_email, imageColor);
                        if (bitmap_email != null) {
                            image.setImageBitmap(bitmap_email);
                        } else {
                            image.setImageResource(R.drawable.task_type_email);
                        }
                        break;
                    case 5:
                        Bitmap bitmap_sms = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_sms, imageColor);
                        if (bitmap_sms != null) {
                            image.setImageBitmap(bitmap_sms);
                        } else {
                            image.setImageResource(R.drawable.task_type_sms);
                        }
                        break;
                    case 6:
                        Bitmap bitmap_location = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_location, imageColor);
                        if (bitmap_location != null) {
                            image.setImageBitmap(bitmap_location);
                        } else {
                            image.setImageResource(R.drawable.task_type_location);
                        }
                        break;
                    case 7:
                        Bitmap bitmap_url = APBitmap.colorizeBitmpFromResource(activity.getResources(), R.drawable.task_type_url, imageColor);
                        if (bitmap_url != null) {
                            image.setImageBitmap(bitmap_url);
                        } else {
                            image.setImageResource(R.drawable.task_type_url);
                        }
                        break;
                }
            }
        }
        return vi;
    }
}
