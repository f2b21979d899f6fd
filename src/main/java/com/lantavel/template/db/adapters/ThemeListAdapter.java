/*
 * Backs the theme list with six theme rows, plus a native ad row at position 0 whenever
 * nativeContentAd holds an ad, making seven rows. Theme previews are drawables keyboard1 to
 * keyboard6, loaded with Universal Image Loader. currentTheme is kept one-based, while the
 * activity passes and receives zero-based indexes. ViewHolderTheme clicks reach the
 * ItemClickListener with the ad offset removed. The ad arrives asynchronously: initNativeAd asks
 * WebelinxAdManager for one and drops the current ad, and the activity later passes the delivered
 * ad to onNativeLoaded.
 */
package com.lantavel.template.db.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * One-based: equal to the drawable number of the selected theme.
     */
    int currentTheme;

    DisplayImageOptions loaderDisplayOptions;
    ImageLoaderConfiguration loaderConfiguration;
    LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    ImageLoader imageLoader;

    private static final int VIEW_TYPE_AD = 0;
    private static final int VIEW_TYPE_THEME = 1;
    UnifiedNativeAd nativeContentAd;

        public interface ItemClickListener{
        public void listViewClickListener(View itemView, int itemPosition);
    }

    public ThemeListAdapter(Context context, ItemClickListener iCS, int ct) {
        this.context = context;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = iCS;
        // A stored index of 0 becomes 1, matching keyboard1.
        this.currentTheme = ct + 1;
        loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        // With both caches off, each bind decodes the preview again.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();
        // Initialises the shared ImageLoader singleton each time an adapter is built.
        ImageLoader.getInstance().init(loaderConfiguration);
        this.imageLoader = ImageLoader.getInstance();
        initNativeAd();
    }

    /**
     * Requests a new ad, then clears the held one and refreshes, so the list shows six rows until
     * onNativeLoaded delivers.
     */
    public void initNativeAd() {
        if(WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            nativeContentAd = null;
            notifyDataSetChanged();
        } else {
            nativeContentAd = null;
        }
    }

    /**
     * A null ad leaves the list untouched.
     */
    public void onNativeLoaded(UnifiedNativeAd nativeAd) {
        this.nativeContentAd = nativeAd;
        if (this.nativeContentAd != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Requests a new ad and, if one is already held, redraws row 0.
     */
    public void loadNativeAd() {
        if(WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            if(nativeContentAd != null) {
                notifyItemChanged(0);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
            // Only position 0 can be the ad, and only while an ad is held.
            return (nativeContentAd != null && position == 0) ? VIEW_TYPE_AD : VIEW_TYPE_THEME;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Here we actually inflate the xml layout.

        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_AD:
                itemView = inflater.inflate(R.layout.ad_content, parent, false);
                return new ViewHolderAd(itemView);
            case VIEW_TYPE_THEME:
                itemView = inflater.inflate(R.layout.theme_list_item, parent, false);
                return new ViewHolderTheme(itemView);
            default:
                itemView = inflater.inflate(R.layout.theme_list_item, parent, false);
                return new ViewHolderTheme(itemView);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_AD:
                // Registers the layout's child views as the ad's asset views before filling them
                // and attaching the ad.
                UnifiedNativeAdView nativeContent = ((ViewHolderAd) holder).nativeContent;
                nativeContent.setHeadlineView(nativeContent.findViewById(R.id.contentad_headline));
                nativeContent.setMediaView((MediaView) nativeContent
                        .findViewById(R.id.contentad_image));
                nativeContent.setBodyView(nativeContent.findViewById(R.id.contentad_body));
                nativeContent.setCallToActionView(nativeContent
                        .findViewById(R.id.contentad_call_to_action));
                ((TextView) nativeContent.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(),30));
                ((TextView) nativeContent.getBodyView()).setText(reformatText(nativeContentAd.getBody(),90));
                ((TextView) nativeContent.getCallToActionView()).setText(reformatText(
                        nativeContentAd.getCallToAction(), 15));
                // Attaching the ad after its views are registered lets the ad view take over
                // clicks on them.
                nativeContent.setNativeAd(nativeContentAd);
                break;
            case VIEW_TYPE_THEME:
                ViewHolderTheme viewHolderTheme = (ViewHolderTheme) holder;

                // theme drawables are numbered from 1; without an ad row the positions start at 0
                if(nativeContentAd == null) {
                    position++;
                }
                String uri = "drawable" + "://"
                        +  context.getResources().getIdentifier("keyboard"+position, "drawable", context.getPackageName());
                imageLoader.displayImage(uri, viewHolderTheme.themeImage);
                // Both sides are one-based here, so only the selected theme's row is checked.
                if (position == this.currentTheme) {
                    viewHolderTheme.themeCheck.setChecked(true);
                } else {
                    viewHolderTheme.themeCheck.setChecked(false);
                }
                break;
        }

    }

    /**
     * Cuts text longer than length to its first length characters plus "..."; a 20-character call
     * to action with limit 15 keeps 15 characters. Null becomes "".
     */
    private CharSequence reformatText(CharSequence text, int length) {
        if(text != null) {
            if(text.length() > length) {
                text = text.subSequence(0,length) + "...";
            }
        }
        else {
            text = "";
        }
        return text;
    }


    @Override
    public int getItemCount() {
        // Six theme rows, plus the ad row when an ad is held.
        if(nativeContentAd == null) {
            Log.v("ADAPTER_TEST", "6");
            return 6;
        } else {
            Log.v("ADAPTER_TEST", "7");
            return 7;
        }

    }

    /**
     * Redraws the old and the new rows. The one-based drawable numbers line up with the rows when
     * the ad row is present; without it, each row sits one before its number.
     */
    public void setSelectedTheme(int theme) {
        // Redraws the old row before overwriting currentTheme. Without an ad, changing from 1 to
        // theme 3 redraws row 0 and then row 3, since currentTheme becomes 4.
        this.notifyItemChanged(nativeContentAd == null ? currentTheme - 1 : currentTheme);
        Log.v("THEME_TEST", "1 ct = " + currentTheme);
            this.currentTheme = theme + 1;


        Log.v("THEME_TEST", "2 ct = " + currentTheme);

        this.notifyItemChanged(nativeContentAd == null ? currentTheme - 1 : currentTheme);
    }

    public class ViewHolderTheme extends RecyclerView.ViewHolder implements View.OnClickListener{

        LinearLayout holder;
        CheckBox themeCheck;
        ImageView themeImage;

        public ViewHolderTheme(View itemView) {
            super(itemView);
            this.holder = (LinearLayout) itemView.findViewById(R.id.row_holder);
            this.themeCheck = (CheckBox) itemView.findViewById(R.id.row_checkbox);
            themeImage = (ImageView) itemView.findViewById(R.id.row_image);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Converts the row to a zero-based theme index: with an ad, row 3 gives theme 2;
            // without one, row 3 gives 3.
            if(nativeContentAd == null) {
                itemClickListener.listViewClickListener(v, getAdapterPosition());
            } else {
                itemClickListener.listViewClickListener(v, getAdapterPosition()-1);
            }
        }
    }

    /**
     * Holds the UnifiedNativeAdView from the ad_content layout for binding at row 0.
     */
    private class ViewHolderAd extends RecyclerView.ViewHolder {
        UnifiedNativeAdView nativeContent;

        ViewHolderAd(View view) {
            super(view);
            this.nativeContent = (UnifiedNativeAdView) view.findViewById(R.id.NativeContentView);
        }
    }
}
