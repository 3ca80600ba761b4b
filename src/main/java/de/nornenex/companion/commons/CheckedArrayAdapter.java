package de.nornenex.companion.commons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An array adapter for Android's ListView which allows to manage which of the list's items are checked and unchecked.
 */
public class CheckedArrayAdapter extends ArrayAdapter<String> {

    /** No icon resource */
    public static final int STATIC_IMAGE = -1;

    /** The id of the layout from which to show the items */
    private int resource;

    /** The id of the text view in the layout to be used to display the items text */
    protected int textViewResourceId;

    /** The id of the image view in the layout to be used to display the items icon (if exists) */
    private int imageViewResourceId;

    /** The list of the icon resources to display for each item */
    private List<Integer> iconIds;

    /** The list of the items' text */
    protected List<String> texts;

    /** The list of the items' checked state. */
    protected List<Boolean> checked;

    /** You may want to call {@link #setAllChecked(boolean)} after instatiation of the adapter.
     * Otherwise all checkbox will per default NOT be set.
     * 
     * @param context the context
     * @param resource the id of the layout from which to show the items
     * @param textViewResourceId the id of the text view in the layout to be used to display the items text
     * @param texts the items for the view
     * @param imageViewResourceId the id of the image view in the layout to be used to display the items icon (if exists) 
     * @param iconIds the icon resources to display for each item
     * */
    public CheckedArrayAdapter(final Context context, final int resource, final int textViewResourceId, final List<String> texts,
            final int imageViewResourceId, final List<Integer> iconIds) {

        // The list passed here is also held in texts, so the adapter and this class read the same
        // item order by index.
        super(context, resource, textViewResourceId, texts);

        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.imageViewResourceId = imageViewResourceId;
        this.iconIds = iconIds;
        this.texts = texts;

        // checked runs parallel to texts by index and starts with every item unchecked; its size
        // is fixed to the size of texts at this point.
        checked = new ArrayList<Boolean>();
        for (int i = 0; i < texts.size(); i++) {
            checked.add(false);
        }

    }

    /**
     * @see ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View listItemView = convertView;
        // if no view to reuse, inflate a new one from the layout
        if (listItemView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            listItemView = inflater.inflate(resource, parent, false);
        }

        // manage text of the item
        final TextView textView = (TextView)listItemView.findViewById(textViewResourceId);
        // The same position indexes texts, checked and iconIds, so all three must stay the same
        // length and in the same order.
        textView.setText(texts.get(position));

        // manage checked state of the item; this works only for a CheckedTextView
        if (listItemView.findViewById(textViewResourceId) instanceof CheckedTextView) {
            ((CheckedTextView)textView).setChecked(checked.get(position));
        }

        // manage icon (if exists) of the item
        if (imageViewResourceId != CheckedArrayAdapter.STATIC_IMAGE) {
            // With an image view id given, iconIds must hold an entry for every position shown, or
            // the lookup below fails.
            final ImageView imageView = (ImageView)listItemView.findViewById(imageViewResourceId);
            imageView.setImageDrawable(getContext().getResources().getDrawable(iconIds.get(position)));
        }

        return listItemView;
    }

    /** Toggles the checked state of the item for the given position.
     * 
     * @param position the items position to toggle enabled
     */
    public void toggle(final int position) {

        // Removing and then re-adding at the same index flips one entry while keeping the list's
        // size and order.
        final Boolean tmpChecked = checked.get(position);
        checked.remove(position);
        checked.add(position, !tmpChecked);

        // Redraw the rows so the CheckedTextView shows the new state.
        notifyDataSetChanged();

    }

    /** Sets the checked state to all items.
     * 
     * @param checked the checked state to set for all items
     */
    public void setAllChecked(final boolean checked) {

        // Each step removes one entry and adds one back at the same index, so the size and the
        // loop bound stay constant.
        for (int i = 0; i < this.checked.size(); i++) {
            this.checked.remove(i);
            this.checked.add(i, checked);
        }

        notifyDataSetChanged();

    }

    /** Informs about the checked state for an item at the given position
     * 
     * @param position the items position to be checked
     * 
     * @return the checked status of the item
     */
    public boolean isChecked(final int position) {
        return checked.get(position);
    }

    /** Removes an item
     * 
     * @param item the item to remove
     * @see ArrayAdapter#remove(Object)
     */
    @Override
    public void remove(final String item) {

        // The positions are looked up before super.remove, while the item is still in the list.
        // Both calls return the same index because the texts are not changed in between. The item
        // must be present.
        checked.remove(getPosition(item));
        iconIds.remove(getPosition(item));

        super.remove(item);
    }

    /** Drops an item a new given position and rearranges all items accornding to the changed position.
     * 
     * @param from Original position to move
     * @param to Target position to drop to
     */
    public void drop(final int from, final int to) {

        // reorder checked elements
        final Boolean tmpChecked = checked.get(from);
        // The target index applies to the list after removal. For example, moving 0 to 2 in [a, b,
        // c] gives [b, c, a].
        checked.remove(from);
        checked.add(to, tmpChecked);

        // reorder icon resources
        final Integer tmpIconId = iconIds.get(from);
        iconIds.remove(from);
        iconIds.add(to, tmpIconId);

        // reorder text elements and refresh list
        final String item = getItem(from);
        // Texts are moved last, through the superclass, so that its change notification redraws
        // after checked and iconIds are already reordered.
        super.remove(item);
        super.insert(item, to);

    }

    /** @return the items that are checked. */
    public String[] getChecked() {

        final List<String> checkedIds = new ArrayList<String>();

        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                checkedIds.add(getItem(i));
            }
        }

        // The texts are returned in list order. An empty array means nothing is checked.
        return checkedIds.toArray(new String[checkedIds.size()]);
    }

    /** @return the positions of the checked items. */
    public List<Integer> getCheckedPositions() {

        final List<Integer> checkedPos = new ArrayList<Integer>();

        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                checkedPos.add(i);
            }
        }

        // The positions come back in ascending order.
        return checkedPos;
    }

}
