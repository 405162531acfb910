/*
 * Builds a bottom-anchored, two-level picker of filter words for the dislike flow and reports each
 * choice to a host callback. onCreate positions the window, finds the views, attaches the adapters
 * and hands the config to the base class, and show always resets the dialog to the first level.
 * Tapping a word that has second options swaps the word list for the option list and reports that
 * word. Tapping a word without options, or tapping any option, reports the choice and dismisses.
 * The back control returns to the word list, and both adapters copy the lists they are given.
 */
package com.bd.sdk.opensdk.dislike;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bd.sdk.opensdk.FilterWord;
import com.bd.sdk.opensdk.TTDislikeDialogAbstract;
import com.bd.sdk.opensdk.core.d.SessionConfig;
import com.bd.sdk.opensdk.util.ResourceUtils;
import com.bd.sdk.opensdk.util.ViewUtils;
import com.landarix.feiji.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {
    /**
     * Source of the first-level words; refreshData replaces it, and each first-level tap without
     * second options reads it again.
     */
    private SessionConfig materialMeta;
    private TTDislikeListView wordListView;
    private TTDislikeListView optionListView;
    /**
     * Visible only while the second level is active; showWordList hides it again.
     */
    private RelativeLayout optionsContainer;
    private WordAdapter wordAdapter;
    private WordAdapter optionAdapter;
    private DislikeCallback callback;

    public DislikeDialog(Context context, SessionConfig materialMeta) {
        // The style is looked up by name at run time; materialMeta must be non-null before
        // onCreate, since setupAdapters reads its filters.
        super(context, ResourceUtils.getStyleId(context, StringDecoder.decode("")));
        this.materialMeta = materialMeta;
    }

    /**
     * BOTTOM gravity makes lp.y an upward offset from the bottom edge, so the dialog sits 50
     * pixels above it.
     */
    private void setWindowPosition() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = 50;
            window.setAttributes(lp);
        }
    }

    /**
     * Finds the views by resource name and wires the three click paths; this must run before
     * setupAdapters, which sets adapters on the lists found here.
     */
    private void initViews(Context ctx) {
        optionsContainer = findViewById(ResourceUtils.getLayoutId(getContext(), StringDecoder.decode("")));
        findViewById(ResourceUtils.getLayoutId(getContext(), StringDecoder.decode("")))
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view is back on the first level before the host's onBackClick runs.
                    showWordList();
                    if (callback != null) {
                        callback.onBackClick();
                    }
                }
            });
        wordListView = findViewById(ResourceUtils.getLayoutId(getContext(), StringDecoder.decode("")));
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The item comes from the adapter's own copy, so hasSecondOptions reflects the
                    // row on screen.
                    FilterWord word = (FilterWord) parent.getAdapter().getItem(position);
                    if (word.hasSecondOptions()) {
                        // No dismiss on this path, so the dialog stays open for a second-level
                        // pick.
                        showOptions(word);
                        // 直接反馈当前第一层选中给宿主
                        if (callback != null) {
                            callback.onWordSelected(position, word);
                        }
                        return;
                    }
                } catch (Throwable ignore) {}
                // 没有二级选项时，通过 callback 回传 materialMeta 中同位置的原始词
                if (callback != null) {
                    try {
                        // Reports the entry at the same index in materialMeta's filters, not the
                        // adapter's copy; for example, tapping row 2 sends getFilters().get(2). A
                        // failed cast above or an out-of-range index here is swallowed, and the
                        // dialog still dismisses.
                        FilterWord original = DislikeDialog.this.materialMeta.getFilters().get(position);
                        callback.onWordSelected(position, original);
                    } catch (Throwable ignore) {}
                }
                // Runs whether or not a callback is set.
                dismiss();
            }
        });

        optionListView = findViewById(ResourceUtils.getLayoutId(getContext(), StringDecoder.decode("")));
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    try {
                        // Position is the index within the option list, not the first-level index;
                        // for example, the second option of any word is reported as 1.
                        FilterWord selected = (FilterWord) parent.getAdapter().getItem(position);
                        // 直接把二级选项选中事件回传给宿主
                        callback.onWordSelected(position, selected);
                    } catch (Throwable ignore) {}
                }
                // Any option tap ends the dialog, even with no callback set.
                dismiss();
            }
        });
    }

    /**
     * A null word is ignored; replaceWords keeps the current rows when getOptions is null or
     * empty, and those rows are empty after showWordList has cleared them.
     */
    private void showOptions(FilterWord filterWord) {
        if (filterWord == null) {
            return;
        }
        if (optionAdapter != null) {
            optionAdapter.replaceWords(filterWord.getOptions());
        }
        if (optionsContainer != null) {
            optionsContainer.setVisibility(View.VISIBLE);
        }
        if (wordListView != null) {
            wordListView.setVisibility(View.GONE);
        }
        if (optionListView != null) {
            optionListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The show and dismiss listeners read callback only when they fire, so setCallback may be
     * called after this runs; initViews must come first or the list views are null.
     */
    private void setupAdapters() {
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (callback != null) {
                    callback.onShow();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        // The word adapter copies the filters, so later changes reach it only through refreshData.
        wordAdapter = new WordAdapter(getLayoutInflater(), materialMeta.getFilters());
        wordListView.setAdapter(wordAdapter);

        optionAdapter = new WordAdapter(getLayoutInflater(), new ArrayList<FilterWord>());
        // Only the first-level list gives row 0 its highlight background.
        optionAdapter.setHighlightFirst(false);
        optionListView.setAdapter(optionAdapter);
    }

    /**
     * Clearing the option adapter leaves the second level with no rows between visits.
     */
    private void showWordList() {
        if (optionsContainer != null) {
            optionsContainer.setVisibility(View.GONE);
        }
        if (wordListView != null) {
            wordListView.setVisibility(View.VISIBLE);
        }
        if (optionAdapter != null) {
            optionAdapter.clearWords();
        }
        if (optionListView != null) {
            optionListView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before onCreate has built the adapter, or when given null. An empty or null
     * filter list keeps the old rows on screen, while materialMeta is still replaced.
     */
    public void refreshData(SessionConfig materialMeta) {
        if (wordAdapter == null || materialMeta == null) {
            return;
        }
        this.materialMeta = materialMeta;
        wordAdapter.replaceWords(this.materialMeta.getFilters());
        // Passes the new config on to the base class, as onCreate does.
        setMaterialMeta(this.materialMeta);
    }

    public void setCallback(DislikeCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getIdId(getContext(), StringDecoder.decode(""));
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // For example, a screen width of 1080 gives 960; the height wraps the content.
        int width = ViewUtils.getScreenWidth(getContext()) - 120;
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        // The ids of the two dislike list views, supplied to the base class.
        return new int[]{
            ResourceUtils.getLayoutId(getContext(), StringDecoder.decode("")),
            ResourceUtils.getLayoutId(getContext(), StringDecoder.decode(""))
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the back key and an outside touch close the dialog, and each fires the dismiss
        // listener set in setupAdapters.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setWindowPosition();
        // Views must exist before adapters are attached, and setMaterialMeta runs last.
        initViews(getContext());
        setupAdapters();
        setMaterialMeta(materialMeta);
    }

    @Override
    public void show() {
        // The reset comes after super.show, so each display starts on the first level even if the
        // last one closed on the options.
        super.show();
        showWordList();
    }

    /**
     * Backs both lists with a private copy of the words; the last row and, when highlightFirst is
     * set, the first row get their own backgrounds.
     */
    static class WordAdapter extends BaseAdapter {
        private final List<FilterWord> words;
        private final LayoutInflater inflater;
        private boolean highlightFirst = true;

        WordAdapter(LayoutInflater inflater, List<FilterWord> words) {
            // Null becomes an empty list, and the copy keeps later changes to the caller's list
            // out of the rows.
            this.words = words == null ? new ArrayList<FilterWord>() : new ArrayList<>(words);
            this.inflater = inflater;
        }

        public void clearWords() {
            words.clear();
            notifyDataSetChanged();
        }

        public void replaceWords(List<FilterWord> children) {
            // Null or empty input is ignored and the current rows stay; clearWords is the way to
            // empty the adapter.
            if (children == null || children.isEmpty()) {
                return;
            }
            words.clear();
            words.addAll(children);
            notifyDataSetChanged();
        }

        public void setHighlightFirst(boolean highlight) {
            this.highlightFirst = highlight;
        }

        @Override
        public int getCount() {
            return words == null ? 0 : words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and tagged
            // once.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(ResourceUtils.getIdId(inflater.getContext(), StringDecoder.decode("")), parent, false);
                holder.title = view.findViewById(ResourceUtils.getLayoutId(inflater.getContext(), StringDecoder.decode("")));
                holder.arrow = view.findViewById(ResourceUtils.getLayoutId(inflater.getContext(), StringDecoder.decode("")));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            FilterWord word = words.get(position);
            holder.title.setText(word.getName());
            // For example, with 4 words, rows 0 to 2 get the first background and row 3 the
            // second.
            if (position != words.size() - 1) {
                holder.title.setBackgroundResource(ResourceUtils.getDrawableId(inflater.getContext(), StringDecoder.decode("")));
            } else {
                holder.title.setBackgroundResource(ResourceUtils.getDrawableId(inflater.getContext(), StringDecoder.decode("")));
            }
            // Applied after the last-row check, so with highlightFirst set, row 0 always ends with
            // this background, even when it is the only row.
            if (highlightFirst && position == 0) {
                holder.title.setBackgroundResource(ResourceUtils.getDrawableId(inflater.getContext(), StringDecoder.decode("")));
            }
            // The arrow marks rows that open a second level when tapped.
            boolean hasSecond = word.hasSecondOptions();
            if (hasSecond) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
            return view;
        }

        static class ViewHolder {
            TextView title;
            ImageView arrow;

            private ViewHolder() {}
        }
    }

    /**
     * onWordSelected fires for first-level words, with or without second options, and for
     * second-level options, with the position taken from whichever list was tapped.
     */
    public interface DislikeCallback {
        void onWordSelected(int position, FilterWord word);
        void onShow();
        void onDismiss();
        void onBackClick();
    }
}
