/*
 * Renders package or deeplink rows from one generic list, using two separate fields. viewType,
 * returned for every position, picks the layout: 3 inflates item_sc_package_horizontal and any
 * other value inflates item_sc_package. type picks how each element is bound: 3 binds an SCPackage
 * to the horizontal card, 0 and 1 bind an SCPackage to a row with a buy button, and 2 binds an
 * SCDeeplink with the description and buy button hidden. Any other type binds nothing. Clicks go
 * to PackageActionListener.
 */
package com.jalrolix.mocha.module.selfcare.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.natcom.superapp.R;
import com.jalrolix.mocha.module.keeng.base.BaseRecyclerAdapter;
import com.jalrolix.mocha.module.newdetails.view.BaseViewHolder;
import com.jalrolix.mocha.module.selfcare.listener.PackageActionListener;
import com.jalrolix.mocha.module.selfcare.model.SCDeeplink;
import com.jalrolix.mocha.module.selfcare.model.SCPackage;
import com.jalrolix.mocha.module.selfcare.util.SelfCareImageUtils;

import java.util.ArrayList;

public class MultiTypeAdapter<T> extends BaseRecyclerAdapter<BaseViewHolder> {
    private PackageActionListener listener;
    private ArrayList<T> items;

    /**
     * Both start at 0, so by default every row uses item_sc_package and the type 0 binding.
     */
    private int type = 0;
    private int viewType = 0;

    public MultiTypeAdapter(Context context, PackageActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same view type, so the RecyclerView keeps a single pool of
        // holders.
        return viewType;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the horizontal layout is inflated with the parent and attachToRoot false, so its
        // layout params are resolved against the RecyclerView.
        if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_package_horizontal, parent, false);
            return new BaseViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sc_package, null);
            return new BaseViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (type == 3) {
            // Each branch casts elements to the class it expects; for example, an SCDeeplink in a
            // type 3 list throws ClassCastException.
            SCPackage item = (SCPackage) items.get(position);
            if (item != null) {
                TextView tvPackageTle = (TextView) holder.getView(R.id.tv_title);
                tvPackageTle.setText(TextUtils.isEmpty(item.getName())?"":item.getName());

                TextView tvPackageDesc = (TextView) holder.getView(R.id.tv_price);
                tvPackageDesc.setText(item.getShortDes()+"");

                ImageView imgPackageBg  = (ImageView) holder.getView(R.id.iv_banner);
                SelfCareImageUtils.loadImage(context, imgPackageBg, item.getIconUrl());

                // In the horizontal card only rl_container takes the tap, and there is no buy
                // action.
                View parent = holder.getView(R.id.rl_container);
                parent.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onPackageSelected(item);
                    }
                });
            }
        } else if (type == 0) {
            SCPackage item = (SCPackage) items.get(position);
            if (item != null) {
                holder.setText(R.id.tvName, TextUtils.isEmpty(item.getName())?"":item.getName());
                holder.setText(R.id.tvDescription, item.getShortDes()+"");
                SelfCareImageUtils.loadImage(context, (ImageView) holder.getView(R.id.imvImage), item.getIconUrl());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPackageSelected(item);
                        }
                    }
                });
                // The buy button passes itself to the listener together with the package.
                holder.getView(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPackageViewSelected(item, holder.getView(R.id.btnBuy));
                        }
                    }
                });
            }
        } else if (type == 1) {
            // Binds exactly as the type 0 branch does.
            SCPackage item = (SCPackage) items.get(position);
            if (item != null) {
                holder.setText(R.id.tvName, TextUtils.isEmpty(item.getName())?"":item.getName());
                holder.setText(R.id.tvDescription, item.getShortDes()+"");
                SelfCareImageUtils.loadImage(context, (ImageView) holder.getView(R.id.imvImage), item.getIconUrl());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPackageSelected(item);
                        }
                    }
                });
                holder.getView(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onPackageViewSelected(item, holder.getView(R.id.btnBuy));
                        }
                    }
                });
            }
        } else if (type == 2) {
            SCDeeplink deeplink = (SCDeeplink) items.get(position);
            if (deeplink != null) {
                holder.setText(R.id.tvName, !TextUtils.isEmpty(deeplink.getName())?deeplink.getName():"");
                SelfCareImageUtils.loadImage(context, (ImageView) holder.getView(R.id.imvImage), deeplink.getImagineUrl());

                // The package branches contain no call that makes these views visible again.
                holder.getView(R.id.tvDescription).setVisibility(View.GONE);
                holder.getView(R.id.btnBuy).setVisibility(View.GONE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // Deeplink rows report through onDeeplinkSelected instead of the
                            // package callbacks.
                            listener.onDeeplinkSelected(deeplink);
                        }
                    }
                });
            }
        }
    }


}
