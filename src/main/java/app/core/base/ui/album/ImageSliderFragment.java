/*
 * Shows a person's profile images in a swipeable pager, one image per page, and keeps a position
 * label in step with the page on screen. newInstance packs the name, number and image list into
 * the fragment's arguments, and onCreateView reads them back. onCreateView then builds an adapter
 * that makes a plain ImageView for each page, loads it with Glide, and puts the name in the host
 * activity's action-bar title. A missing or null list becomes an empty list, so the pager has no
 * pages and the label keeps its layout text.
 */
package app.core.base.ui.album;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.natcom.superapp.R;

import java.io.File;
import java.util.ArrayList;

/** A person's profile album (name, number, pictures): the pictures one per page, with "n/total". */
public class ImageSliderFragment extends Fragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_MSISDN = "msisdn";
    private static final String ARG_IMAGES = "list_image";

    public static ImageSliderFragment newInstance(String name, String msisdn, ArrayList<ImageProfile> images) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_MSISDN, msisdn);
        // The list is stored as a Serializable, so onCreateView has to cast it back to
        // ArrayList<ImageProfile> unchecked.
        args.putSerializable(ARG_IMAGES, images);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The suppression covers the cast of the serialized argument back to a typed list, which the
     * compiler cannot check.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_core_image_slider, container, false);
        ArrayList<ImageProfile> found = getArguments() == null ? null
                : (ArrayList<ImageProfile>) getArguments().getSerializable(ARG_IMAGES);
        // Swapping null for an empty list keeps getCount, the label code and instantiateItem from
        // touching a null list.
        final ArrayList<ImageProfile> images = found == null ? new ArrayList<ImageProfile>() : found;
        final TextView position = view.findViewById(R.id.image_slider_position);
        ViewPager pager = view.findViewById(R.id.image_slider_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View page, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page's key, so an identity
                // comparison is enough to match a page to its view.
                return page == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup pages, int index) {
                ImageView image = new ImageView(pages.getContext());
                ImageProfile item = images.get(index);
                String local = item.getImagePathLocal();
                // The local file wins only when its path is non-empty and the file still exists on
                // disk. A path to a deleted file falls back to the image URL.
                Object source = !TextUtils.isEmpty(local) && new File(local).exists() ? new File(local) : item.getImageUrl();
                Glide.with(image).load(source).into(image);
                // The adapter has to add the new view to the container itself. destroyItem removes
                // the same view when the pager drops the page.
                pages.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup pages, int index, @NonNull Object object) {
                pages.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // The pager's index is zero-based, so it is shifted by one for display. For
                // example, the third of five pages gives index 2, which the core_image_position
                // string shows with 3 and 5.
                position.setText(getString(R.string.core_image_position, index + 1, images.size()));
            }
        });
        // The label for the first page is set here because no page change has happened yet. With
        // no images it is left as the layout has it.
        if (!images.isEmpty()) position.setText(getString(R.string.core_image_position, 1, images.size()));
        // The host's action bar shows whose album it is.
        TextView title = getActivity() == null ? null : (TextView) getActivity().findViewById(R.id.ab_title);
        // A host without the ab_title view, or a fragment with no arguments, leaves the title
        // untouched. A missing name sets null text.
        if (title != null && getArguments() != null) title.setText(getArguments().getString(ARG_NAME));
        return view;
    }
}
