/*
 * Turns a list of ListItem entries into rows for an ExpandableListView on a word-details screen.
 * Each ListItem is a group whose header shows its key, and each entry of its getVals() is a child
 * row built from a List<String>. The first string of a child row appears on top. The rest are
 * joined below, one per line for DEFINITION and EXAMPLE groups and comma-separated for other
 * groups. When the activity enables links, underlined words become clickable and are passed to the
 * view controller, and a long press on a row passes its top text. Colours, fonts, sizes and the
 * theme come from the DictionaryActivity, and data-change observers are kept in the adapter's own
 * DataSetObservable.
 */
package com.zalnotor.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WordDetailsViewController;
import com.galdavia.ur.DictionaryActivity;
import com.galdavia.ur.R;

import java.util.List;

/**
 * Group positions index listItems directly, and child positions index the chosen group's getVals()
 * list.
 */
public class WordDetailsExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies resources, typefaces, colours, font sizes, theme style and the links switch;
     * getChildView and getGroupView read these while they build or bind rows.
     */
    private DictionaryActivity dictionaryActivity;
    /**
     * Kept by reference from the constructor, so the caller's later changes to this list show up
     * once notifyDataSetChanged is called.
     */
    private final List<ListItem> listItems;
    /**
     * Replaces the base class's observer list, because the four observer overrides at the end of
     * the class all go through this instance.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * Receives the word from a tapped link and the top text from a long press.
     */
    private final WordDetailsViewController wordDetailsViewController;
    private LayoutInflater mInflater;
    /**
     * Horizontal padding of group headers, in pixels; vertical padding is half of it.
     */
    int groupViewPadding;

    public WordDetailsExpandableListAdapter(DictionaryActivity dictionaryActivity, List<ListItem> listItems, WordDetailsViewController wordDetailsViewController) {
        this.dictionaryActivity = dictionaryActivity;
        // getDimensionPixelSize converts the dimension into whole pixels for the current screen
        // density.
        groupViewPadding = dictionaryActivity.getResources().getDimensionPixelSize(R.dimen.button_padding_left);
        this.wordDetailsViewController = wordDetailsViewController;
        this.listItems = listItems;
        mInflater = LayoutInflater.from(dictionaryActivity);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the string list for one child row, or null when the lookup throws (for example
        // an index out of range); the exception is printed, not rethrown.
        List<String> ret = null;
        try {
            ret = listItems.get(groupPosition).getVals().get(childPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within their group; BaseExpandableListAdapter combines these with
        // group ids into list-wide ids.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroup, this has no bounds or null check, so an out-of-range group position
        // throws here.
        return listItems.get(groupPosition).getVals().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // All binding runs inside one try, so any exception is printed and convertView is returned
        // as far as it was bound; if inflation itself fails, that is null.
        try {
            ChildViewHolder holder;
            // View-holder pattern: view lookups and styling that don't depend on position run only
            // when a new row is inflated. A recycled row keeps the typeface, gravity and colours
            // it got at inflation time.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_child_content, null);
                holder = new ChildViewHolder();
                holder.mainChildView = convertView.findViewById(R.id.main_view);
                holder.topTextView = (TextView) convertView.findViewById(R.id.top_view);
                holder.bottomTextView = (TextView) convertView.findViewById(R.id.bottom_view);

                holder.topTextView.setTypeface(dictionaryActivity.getToTypeface());
                holder.topTextView.setGravity(dictionaryActivity.getGravity());
                holder.topTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                holder.topTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());

                holder.bottomTextView.setTextColor(dictionaryActivity.getSecondaryTextColor());
                holder.bottomTextView.setLinkTextColor(dictionaryActivity.getLinkTextColor());

                // The package-name suffix picks a script-specific tweak. ".bn" adds line spacing
                // of 0.4× the text size (30 px text gives 12 px). ".my" pads top and bottom by
                // 0.48× the size (30 px gives 14 px after truncation).
                if (dictionaryActivity.getPackageName().endsWith(".bn")) {
                    holder.topTextView.setLineSpacing(holder.topTextView.getPaint().getTextSize() * 0.4f, 1);
                } else if (dictionaryActivity.getPackageName().endsWith(".my")) {
                    int padding = (int) (holder.topTextView.getTextSize() * 0.48f);
                    holder.topTextView.setPadding(0, padding, 0, padding);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            List<String> childValues = ((List<String>) getChild(groupPosition, childPosition));
            final String upperText;
            // Sizes are set on every bind, not only at inflation, so font-size changes reach
            // recycled rows too; the values are raw pixels.
            holder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
            holder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());

            // The first string is the top text, and a null hides the top view. An empty list
            // throws here, and the outer catch handles it.
            upperText = childValues.get(0);
            if (upperText == null) {
                holder.topTextView.setVisibility(View.GONE);
            } else {
                holder.topTextView.setText(dictionaryActivity.getFormattedString(upperText));
                holder.topTextView.setVisibility(View.VISIBLE);
            }
            // The bottom view is shown only when there is at least one string after the first;
            // strings from index 1 on are joined.
            if (childValues.size() > 1) {
                ListItem listItem = listItems.get(groupPosition);
                // DEFINITION and EXAMPLE rows keep each value on its own line. Other groups join
                // capitalised values with ", ".
                if ("DEFINITION".equals(listItem.getKey()) || "EXAMPLE".equals(listItem.getKey())) {
                    if (dictionaryActivity.isEnableLinks()) {
                        // engWords starts as null so the first value gets no separator. Each later
                        // value is appended after "<br>", which fromHtml turns into a line break.
                        String engWords = null;
                        for (int i = 1; i < childValues.size(); i++) {
                            if (engWords == null) {
                                engWords = Utils.getModifiedLinkedString(childValues.get(i));
                            } else {
                                engWords = engWords + "<br>" + Utils.getModifiedLinkedString(childValues.get(i));
                            }
                        }

                        // fromHtml parses the markup, so underline tags in the text become
                        // UnderlineSpan objects, which the next lines collect.
                        final Spanned text = Utils.fromHtml(engWords);
                        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
                        // The spans are collected before the loop, so the ClickableSpans added
                        // inside it are not themselves iterated.
                        UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

                        // Turn every underlined word into a link that opens that word
                        for (UnderlineSpan span : underlines) {
                            final int start = strBuilder.getSpanStart(span);
                            final int end = strBuilder.getSpanEnd(span);
                            int flags = strBuilder.getSpanFlags(span);
                            // Each link captures its own start and end. On click it reads that
                            // range of strBuilder and passes the word with true as the second
                            // argument.
                            ClickableSpan wordLink = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        wordDetailsViewController.textLinkClicked(strBuilder.subSequence(start, end).toString(), true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // The link reuses the underline's range and flags; the UnderlineSpan
                            // stays in place, so the text still draws underlined.
                            strBuilder.setSpan(wordLink, start, end, flags);
                        }

                        holder.bottomTextView.setText(strBuilder);
                        // Without LinkMovementMethod, touches would not reach the ClickableSpans
                        // and the links would not respond.
                        holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // Plain mode skips HTML entirely and joins the values with real newlines.
                        String engWords = null;
                        for (int i = 1; i < childValues.size(); i++) {
                            if (engWords == null) {
                                engWords = childValues.get(i);
                            } else {
                                engWords = engWords + "\n" + childValues.get(i);
                            }
                        }
                        holder.bottomTextView.setText(engWords);
                    }
                } else {
                    if (dictionaryActivity.isEnableLinks()) {
                        String engWords = null;
                        for (int i = 1; i < childValues.size(); i++) {
                            if (engWords == null) {
                                // Wrapping each value in underline tags makes it a separate link
                                // in the loop below. For example, ["x","cat","dog"] becomes "Cat,
                                // Dog" with two links.
                                engWords = "<u>" + Utils.initCap(childValues.get(i)) + "</u>";
                            } else {
                                engWords = engWords + ", " + "<u>" + Utils.initCap(childValues.get(i)) + "</u>";
                            }
                        }

                        final Spanned text = Utils.fromHtml(engWords);
                        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
                        UnderlineSpan[] underlines = strBuilder.getSpans(0, text.length(), UnderlineSpan.class);

                        // Turn every underlined word into a link that opens that word
                        for (UnderlineSpan span : underlines) {
                            final int start = strBuilder.getSpanStart(span);
                            final int end = strBuilder.getSpanEnd(span);
                            int flags = strBuilder.getSpanFlags(span);
                            ClickableSpan wordLink = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        wordDetailsViewController.textLinkClicked(strBuilder.subSequence(start, end).toString(), true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            strBuilder.setSpan(wordLink, start, end, flags);
                        }

                        holder.bottomTextView.setText(strBuilder);
                        holder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        String engWords = null;
                        for (int i = 1; i < childValues.size(); i++) {
                            if (engWords == null) {
                                // Plain version of the same list: capitalised values joined by ",
                                // " with no markup, e.g. "Cat, Dog".
                                engWords = Utils.initCap(childValues.get(i));
                            } else {
                                engWords = engWords + ", " + Utils.initCap(childValues.get(i));
                            }
                        }
                        holder.bottomTextView.setText(engWords);
                    }
                }
                holder.bottomTextView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomTextView.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, replacing the one on a recycled row, so it
            // captures this row's upperText. Returning false when links are off or the top text is
            // null lets the long press go on to other handlers.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dictionaryActivity.isEnableLinks()) {
                        if (upperText != null) {
                            // Passes false as the second argument, unlike the bottom-text links,
                            // which pass true.
                            wordDetailsViewController.textLinkClicked(upperText, false);
                            return true;
                        }
                    }
                    return false;
                }
            });

            // Theme style picks the row background; values other than 0, 1, 4, 7 and 8 fall back
            // to the same background as 0.
            if (dictionaryActivity.getThemeStyle() == 0) {
                holder.mainChildView.setBackgroundResource(R.drawable.background_ceruleon);
            } else if (dictionaryActivity.getThemeStyle() == 4) {
                holder.mainChildView.setBackgroundResource(R.drawable.background_flatly1);
            } else if (dictionaryActivity.getThemeStyle() == 7) {
                holder.mainChildView.setBackgroundResource(R.drawable.background_flatly2);
            } else if (dictionaryActivity.getThemeStyle() == 8) {
                holder.mainChildView.setBackgroundResource(R.drawable.background_flatly2);
            } else if (dictionaryActivity.getThemeStyle() == 1) {
                holder.mainChildView.setBackgroundResource(R.drawable.background_super_hero);
            } else {
                holder.mainChildView.setBackgroundResource(R.drawable.background_ceruleon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's key string, or "" when the list is null or the position is past its
        // end.
        return ((listItems != null) && (listItems.size() > groupPosition)) ? listItems.get(groupPosition).getKey() : "";
    }

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        try {
            GroupViewHolder holder;
            if (convertView == null) {
                // Theme background, text colour and padding are applied only when a header is
                // first inflated; recycled headers keep them.
                convertView = mInflater.inflate(R.layout.group_content, null);
                holder = new GroupViewHolder();
                holder.mainGroupView = convertView.findViewById(R.id.main_group_view);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.title_text_view);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.indicator_view);

                // Every branch sets white text, and only the background drawable differs by theme
                // style.
                if (dictionaryActivity.getThemeStyle() == 0) {
                    holder.mainGroupView.setBackgroundResource(R.drawable.button_background_cerulean);
                    holder.titleTextView.setTextColor(Color.WHITE);
                } else if (dictionaryActivity.getThemeStyle() == 4) {
                    holder.mainGroupView.setBackgroundResource(R.drawable.button_background_flatly1);
                    holder.titleTextView.setTextColor(Color.WHITE);
                } else if (dictionaryActivity.getThemeStyle() == 7) {
                    holder.mainGroupView.setBackgroundResource(R.drawable.button_background_flatly2);
                    holder.titleTextView.setTextColor(Color.WHITE);
                } else if (dictionaryActivity.getThemeStyle() == 8) {
                    holder.mainGroupView.setBackgroundResource(R.drawable.button_background_flatly2);
                    holder.titleTextView.setTextColor(Color.WHITE);
                } else if (dictionaryActivity.getThemeStyle() == 1) {
                    holder.mainGroupView.setBackgroundResource(R.drawable.button_background_super_hero);
                    holder.titleTextView.setTextColor(Color.WHITE);
                } else {
                    holder.mainGroupView.setBackgroundResource(R.drawable.button_background_cerulean);
                    holder.titleTextView.setTextColor(Color.WHITE);
                }

                // Integer division halves the vertical padding; for example, 25 px gives 25 left
                // and right and 12 top and bottom.
                holder.mainGroupView.setPadding(groupViewPadding, groupViewPadding / 2, groupViewPadding, groupViewPadding / 2);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            ListItem listItem = listItems.get(groupPosition);
            // The ListItem flag makes each group open on its first draw. It is cleared before
            // expandGroup, so the redraw that expansion causes, and later draws, take the else
            // branch, and a collapse by the user stays in place.
            if (listItem.isFirstTime()) {
                listItem.setFirstTime(false);
                // Assumes the parent is an ExpandableListView, and expands the group only if it is
                // not already open.
                if (!isExpanded) {
                    ((ExpandableListView) parent).expandGroup(groupPosition);
                }

                // On the first draw the indicator shows a shrink image whatever isExpanded says,
                // because the group is being opened; theme values outside the listed ones use the
                // plain shrink drawable.
                if (dictionaryActivity.getThemeStyle() == 0) {
                    holder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 4) {
                    holder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 7) {
                    holder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 8) {
                    holder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 1) {
                    holder.indicatorView.setImageResource(R.drawable.shrink_cereleon);
                } else {
                    holder.indicatorView.setImageResource(R.drawable.shrink);
                }
            } else {
                // Later draws follow isExpanded: a shrink image when the group is open and an
                // expand image when it is closed.
                if (dictionaryActivity.getThemeStyle() == 0) {
                    holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 4) {
                    holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 7) {
                    holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 8) {
                    holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else if (dictionaryActivity.getThemeStyle() == 1) {
                    holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                } else {
                    holder.indicatorView.setImageResource(isExpanded ? R.drawable.shrink_cereleon : R.drawable.expand_cereleon);
                }
            }


            // The header text is the group key; its size is set on each bind so size changes reach
            // recycled headers.
            holder.titleTextView.setText(listItem.getKey());
            holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row reports as selectable, whatever its group or position.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // Reports ids as stable; the ids are the raw positions from getGroupId and getChildId.
        return true;
    }

    /**
     * Cached in the header view's tag so recycled headers skip findViewById.
     */
    class GroupViewHolder {
        View mainGroupView;
        TextView titleTextView;
        ImageView indicatorView;
    }

    /**
     * Cached in the child row's tag; it holds the row's background view and its top and bottom
     * text views.
     */
    class ChildViewHolder {
        View mainChildView;
        TextView topTextView;
        TextView bottomTextView;
    }


    /**
     * Single access point for the adapter's own observer list, used by the four overrides below.
     */
    protected DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    @Override
    public void notifyDataSetChanged() {
        // Notifies only observers registered through registerDataSetObserver below; call it after
        // changing listItems so the list reloads its group and child counts.
        getDataSetObservable().notifyChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Tells the same observers that the data is no longer valid, rather than just changed.
        getDataSetObservable().notifyInvalidated();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registration goes to this adapter's own observable, so it is the one
        // notifyDataSetChanged and notifyDataSetInvalidated above reach.
        getDataSetObservable().registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().unregisterObserver(observer);
    }
}
