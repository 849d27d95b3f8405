/*
 * Shows a horizontally paged set of location cards, with a row of page dots and an add icon
 * beneath them. setCurrentLocationModels hands the given list to a slider adapter that keeps the
 * same list object, so updateLocations can refill it in place and notify. It also registers the
 * page callback and starts geocoding the names of models still named with the "Location " prefix.
 * Page changes reach onPageSelected, which reports the position to swipeDelegate and recolours the
 * dots. selectLocation moves the pager and records the choice in the favourites and
 * active-location managers, and addDotMain rebuilds the dot row after each of these.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;

import java.util.List;
import java.util.Objects;

public class SeparateCurrentLocationView extends FrameLayout {

    /**
     * One dot per location, rebuilt by addDotMain; onPageSelected indexes it by page position, so
     * its length has to track locationModels.
     */
    private ImageView[] dots;
    private ViewPager2 viewPager;
    private View viewShadow;
    /**
     * The same list object the adapter holds; updateLocations clears and refills it, which also
     * changes the list the caller passed to setCurrentLocationModels.
     */
    private List<BSLocationModel> locationModels;
    private SeparateCurrentLocationViewsSliderAdapter rAdapter;
    private LinearLayout main_layout_dot;
    /**
     * Last index accepted by selectLocation; swipes and updateLocations do not change it.
     */
    int selectedLocation = 0;
    /**
     * Told the position of each selected page; when null, no one is notified.
     */
    private CurrentLocationAction swipeDelegate;

    public SeparateCurrentLocationView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SeparateCurrentLocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SeparateCurrentLocationView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout with this view as parent, so its children join this FrameLayout; the
     * three lookups must succeed before any other method touches the pager, the dot row or the
     * shadow.
     */
    private void initView() {
        View view = inflate(getContext(), R.layout.view_currentlocationviewpager, this);
        viewPager = view.findViewById(R.id.view_pager_location2);
        main_layout_dot = view.findViewById(R.id.main_layout_dots);
        viewShadow = view.findViewById(R.id.view_shadow);
    }

    /**
     * Registered by setCurrentLocationModels or registerCallback and removed by
     * unRegisterCallback; its two drag flags persist between callbacks.
     */
    final ViewPager2.OnPageChangeCallback pageChangeSeparateCallback = new ViewPager2.OnPageChangeCallback() {

        // Set when a settling state arrives and cleared when a new drag begins, so at idle it
        // tells whether the last drag led to settling.
        private boolean doneScrolling = false;
        // Set when a drag begins and cleared on every idle state, so only a user drag can open the
        // locations screen.
        private boolean startScrolling = false;

        @Override
        public void onPageSelected(
                int position
        ) {
            super.onPageSelected(position);

            if (swipeDelegate != null) {
                swipeDelegate.currentLocationChanged(position);
            }

            // Resets every dot before marking the one at position, so only the selected dot keeps
            // the black image; position must fall inside dots, which addDotMain sizes to the model
            // count.
            for (ImageView dot : dots) {
                dot.setImageResource(R.drawable.ic_grey_dot);
            }

            dots[position].setImageResource(R.drawable.ic_black_dot);  // Highlight the current position
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                startScrolling = true;
                doneScrolling = false;
            }

            if (state == ViewPager2.SCROLL_STATE_SETTLING) {
                doneScrolling = true;
            }

            // An overscroll past the last page opens the locations screen
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                // Needs a drag that reached idle with no settling state in between, on the last
                // page, which must not be page 0; for example, with 3 locations and index 2
                // showing it opens, while a single location never does because its last page is 0.
                if (startScrolling && !doneScrolling && viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() == Objects.requireNonNull(viewPager.getAdapter()).getItemCount() - 1) {
                    Intent intent = new Intent(getContext(), BSLocationsActivity.class);
                    getContext().startActivity(intent);
                }
                // doneScrolling is left as it is; the next drag clears it.
                startScrolling = false;
            }
        }
    };

    /**
     * Detaches the page listener; the dots and swipeDelegate then stop following page changes
     * until registerCallback runs.
     */
    public void unRegisterCallback() {
        viewPager.unregisterOnPageChangeCallback(pageChangeSeparateCallback);
    }

    public void registerCallback() {
        viewPager.registerOnPageChangeCallback(pageChangeSeparateCallback);
    }


    /**
     * A null list is ignored and leaves the earlier state in place. Each call builds a new
     * adapter, starts the dots with index 0 selected, and lets showShadow choose between showing
     * the shadow and removing it from layout.
     */
    public void setCurrentLocationModels(List<BSLocationModel> locationModels, boolean showShadow) {
        if (locationModels != null) {
            this.locationModels = locationModels;
            rAdapter = new SeparateCurrentLocationViewsSliderAdapter(locationModels);
            viewPager.setAdapter(rAdapter);

            viewPager.registerOnPageChangeCallback(pageChangeSeparateCallback);
            if (showShadow) {
                showViewShadow();
            } else {
                hideViewShadow();
            }

            addDotMain(0);

            // viewPagerIndex is copied on each pass because the anonymous listener needs an
            // effectively final value; each listener then refreshes its own page once geocoding
            // renames that model.
            for (int i = 0; i < locationModels.size(); i++) {
                int viewPagerIndex = i;
                BSLocationModel locationModel = locationModels.get(i);
                if (locationModel.getActualName().startsWith("Location ")) {
                    locationModel.addCoreLocationListener(new BSCoreLocationModelListener() {
                        @Override
                        public void locationNameChanged() {
                            if (viewPager != null && viewPager.getAdapter() != null) {
                                // Refreshes only the page at the index captured when this listener
                                // was added.
                                viewPager.getAdapter().notifyItemChanged(viewPagerIndex);
                            }
                        }

                        @Override
                        public void didUpdateTimezone() {

                        }

                        @Override
                        public void locationChanged() {

                        }
                    });
                    locationModel.geocodeName(false, getContext());
                }
            }
        }
    }

    /**
     * Indexes at or beyond the list size are ignored. The dot row is redrawn here with index
     * highlighted, and the manager updates run even when viewPager is null.
     */
    public void selectLocation(int index, boolean animate) {
        if (index < locationModels.size()) {
            selectedLocation = index;
            if (viewPager != null) {
                viewPager.setCurrentItem(index, animate);
                addDotMain(index);
            }

            BSLocationModel model = locationModels.get(index);
            BSFavLocManager.getInstance().setLocationVisible(model);
            BSActiveLocationManager.getInstance().setSelectedLocation(model.getUuid());
        }
    }

    /**
     * Expects setCurrentLocationModels to have run, since it refills locationModels in place; the
     * adapter sees the change because it shares that list. When an adapter exists, the pager
     * returns to page 0 and the first model is marked visible; an empty list leaves only the add
     * icon in the dot row.
     */
    public void updateLocations(List<BSLocationModel> list) {

        locationModels.clear();
        locationModels.addAll(list);
        if (rAdapter != null) {
            rAdapter.notifyDataSetChanged();
            if (list.size() > 0) {
                viewPager.setCurrentItem(0);
                BSLocationModel model = list.get(0);
                BSFavLocManager.getInstance().setLocationVisible(model);
            }
            addDotMain(0);
        }
    }

    /**
     * Discards and recreates every dot and the trailing add icon. An index outside the list
     * highlights nothing, and an empty list shows only the add icon. Margins are in pixels: 16 to
     * the right of each dot and -9 to the left of the add icon, which pulls it toward the last
     * dot.
     */
    private void addDotMain(int index) {
        dots = new ImageView[locationModels.size()];
        main_layout_dot.removeAllViews();
        if (locationModels.size() > 0) {
            for (int i = 0; i < dots.length; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 16, 0);

                dots[i] = new ImageView(getContext());
                dots[i].setBackgroundResource(R.drawable.ic_grey_dot);
                main_layout_dot.addView(dots[i], params);
            }
            if (index < dots.length) {
                dots[index].setBackgroundResource(R.drawable.ic_black_dot);
            }
        }

        ImageView addView = new ImageView(getContext());
        addView.setBackgroundResource(R.drawable.ic_add_grey);
        LinearLayout.LayoutParams paramsAdd = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsAdd.setMargins(-9, 0, 0, 0);

        main_layout_dot.addView(addView, paramsAdd);

        // Opens the locations screen using the context of the tapped view.
        addView.setOnClickListener((view) -> {
            Intent intent = new Intent(getContext(), BSLocationsActivity.class);
            view.getContext().startActivity(intent);
        });
    }

    public void showViewShadow() {
        viewShadow.setVisibility(View.VISIBLE);
    }

    public void hideViewShadow() {
        viewShadow.setVisibility(View.GONE);
    }

    public void setSwipeDelegate(CurrentLocationAction swipeDelegate) {
        this.swipeDelegate = swipeDelegate;
    }


    /**
     * Renders one full-size CurrentLocationShareView per model and reads the list it was given on
     * every call, so a refill of that list shows after a notify.
     */
    private static class SeparateCurrentLocationViewsSliderAdapter extends RecyclerView.Adapter<SeparateCurrentLocationViewsSliderAdapter.ViewHolder> {

        public static class ViewHolder extends RecyclerView.ViewHolder {

            private final CurrentLocationShareView customView;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The cast holds because onCreateViewHolder builds only CurrentLocationShareView
                // items.
                customView = (CurrentLocationShareView) itemView;
            }

            public CurrentLocationShareView getCustomView() {
                return customView;
            }
        }

        private final List<BSLocationModel> locationModels;

        public SeparateCurrentLocationViewsSliderAdapter(List<BSLocationModel> locationModels) {
            this.locationModels = locationModels;
        }

        @Override
        public int getItemCount() {
            return locationModels.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CurrentLocationShareView customView = new CurrentLocationShareView(parent.getContext());
            customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(customView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each bind passes the model at this position to the recycled view.
            BSLocationModel model = locationModels.get(position);
            holder.getCustomView().updateData(model);
        }
    }


}
