/*
 * Builds a discover page from entries stored locally through DiscoverCommit. The first entry
 * becomes a header with title and picture, and each later one a row appended beneath it after a
 * one-pixel splitter. Pictures load through the shared Universal Image Loader instance, configured
 * on first use. Every header and row carries its link as the view tag, and one shared click
 * listener opens DiscoverBrowserActivity with that link under "url".
 */
package cn.com.prirarix.wifibox.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifibox.R;
import cn.com.prirarix.wifibox.activity.DiscoverBrowserActivity;
import cn.com.prirarix.wifibox.common.CommonUtil;
import cn.com.prirarix.wifibox.database.DiscoverCommit;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class DiscoverFragment extends Fragment {

    private DiscoverCommit mDiscoverCommit;

    /**
     * Set in onAttach, which runs before onCreate, so onCreate and addLayout can use it.
     */
    private Context mContext;

    public ImageLoader mImageLoader;
    private CustomClickListener mCustomClickListener;

    public static DiscoverFragment newInstance() {

        DiscoverFragment fragment = new DiscoverFragment();

        return fragment;
    }

    public DiscoverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mContext is already set here because onAttach precedes onCreate.
        mDiscoverCommit = new DiscoverCommit(mContext);

        mImageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton; configuring it only when not yet inited avoids
        // redoing it for each fragment.
        if(!mImageLoader.isInited()){
            CommonUtil.initImageLoadConfig(mContext,mImageLoader);
        }

        mCustomClickListener = new CustomClickListener();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        TextView textViewTitle = (TextView) view.findViewById(R.id.textView_title);
        ImageView imageViewTitle = (ImageView) view.findViewById(R.id.imageView_title);
        RelativeLayout relativeLayoutHead = (RelativeLayout) view.findViewById(R.id.rl_head);
        LinearLayout linearLayoutRoot = (LinearLayout) view.findViewById(R.id.linearLayout_root);

        // Each map is read for "title", "pic_url" and "url", cast to strings.
        List<Map<String,Object>> list = mDiscoverCommit.getAllInfo();
        if(list.isEmpty()==false){

            Map<String,Object> map = list.get(0);

            textViewTitle.setText((String)(map.get("title")));
            mImageLoader.displayImage((String)(map.get("pic_url")),imageViewTitle);
            relativeLayoutHead.setTag(map.get("url"));
            relativeLayoutHead.setOnClickListener(mCustomClickListener);

            // With the header entry removed, the loop adds only the remaining entries in stored
            // order; three entries give one header and two rows.
            list.remove(0);
            for(Map<String,Object> m : list){
                addLayout( linearLayoutRoot , (String)(m.get("title")), (String)(m.get("pic_url")), (String)(m.get("url")) );
            }

        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * view must be a LinearLayout; url is the picture address and uri the link opened on click.
     */
    private void addLayout(View view,String title,String url,String uri){

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A full-width divider one pixel high goes before each item, so the first row is also
        // separated from the header.
        View viewSplitter = inflater.inflate(R.layout.splitter_parent_wide, null);
        viewSplitter.setLayoutParams(new ViewGroup.LayoutParams(
                                     ViewGroup.LayoutParams.MATCH_PARENT,
                                     1));

        ((LinearLayout) view).addView(viewSplitter);


        View viewItem = inflater.inflate(R.layout.discover_item, null);

        TextView textViewItem = (TextView) (viewItem.findViewById(R.id.textView_1));
        textViewItem.setText(title);

        ImageView imageV = (ImageView) (viewItem.findViewById(R.id.imageView_1));
        mImageLoader.displayImage(url,imageV);

        viewItem.setTag(uri);

        viewItem.setOnClickListener(mCustomClickListener);

        ((LinearLayout)view).addView(viewItem);
    }

    /**
     * Reads the link from whichever view was clicked, so the header and every row share one
     * instance.
     */
    private class CustomClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(mContext,DiscoverBrowserActivity.class);
            Bundle b = new Bundle();
            b.putString("url", (String)(view.getTag()));
            intent.putExtras(b);

            startActivity(intent);
        }
    }
}
