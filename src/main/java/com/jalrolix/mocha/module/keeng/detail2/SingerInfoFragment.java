/*
 * Displays a singer's info text taken from the Topic in the arguments. onCreateView keeps a
 * reference to the text view. onActivityCreated, which the fragment lifecycle runs after
 * onCreateView, reads the Topic and fills that view.
 */
package com.jalrolix.mocha.module.keeng.detail2;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseKeengFragment;
import com.jalrolix.mocha.module.keeng.model.Topic;

public class SingerInfoFragment extends BaseKeengFragment {

    private TextView singerInfoView;
    private Topic topic;

    public static SingerInfoFragment newInstance(Bundle arguments) {
        SingerInfoFragment fragment = new SingerInfoFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            topic = (Topic) args.getSerializable("DATA");
        }

        // Without a topic or a created view, the text is left as the layout defines it.
        if(topic == null) {
            return;
        }
        if(singerInfoView == null) {
            return;
        }
        // The singer info is parsed as HTML, so its tags are rendered as formatting rather than
        // shown as text.
        singerInfoView.setText(Html.fromHtml(topic.getSingerInfo()));
    }

    @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the base class is returned as is, which leaves singerInfoView null, so
        // onActivityCreated skips filling the text.
        if(view == null) return null;
        singerInfoView = view.findViewById(R.id.tv_singer_info);

        return view;
    }

    @Override
    public String createTag() {
        return SingerInfoFragment.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_singer_info;
    }
}
