/*
 * Shows charge products in a three-column grid and tracks the chosen one for the host.
 * onViewCreated builds an adapter over productItemList and calls loadProducts, which asks
 * IPayUIService for the list, replaces the contents and resets the selection to the first product.
 * refreshFirstConfigRechargeFlag reruns that load. The host reads the choice through
 * getSelectProductInfo and the entry point through getChargeFrom.
 */
package com.dorvarex.girgir.revenue.pay.wallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvarex.girgir.revenue.api.charge.IPayUIService;
import com.jxenternet.honeylove.R;
import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult;

import java.util.ArrayList;
import java.util.List;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.KLog;
import tv.athena.revenue.api.pay.IMiddlePayService;

/**
 * The grid of charge products (diamonds and price) of the charge dialog and the diamond page. The first product is
 * selected once the list arrives; a tap selects another.
 */
public class ChargeListGridFragment extends Fragment {
    private static final String TAG = "ChargeListGridFragment";
    private static final String KEY_FROM = "charge_from";

    /**
     * Filled only by loadProducts; getProductItemList hands out this same list object, so a
     * caller's changes show in the grid at its next rebind.
     */
    private final List<ProductInfo> productItemList = new ArrayList<>();
    /**
     * Index into productItemList, -1 when nothing is selected, such as before the first load or
     * after an empty one.
     */
    private int selected = -1;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public static ChargeListGridFragment newInstance(IMiddlePayService.ChargeSource from) {
        ChargeListGridFragment fragment = new ChargeListGridFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    public IMiddlePayService.ChargeSource getChargeFrom() {
        // Null when the fragment has no arguments, as when it was not built through newInstance.
        return getArguments() == null ? null : (IMiddlePayService.ChargeSource) getArguments().getSerializable(KEY_FROM);
    }

    @Nullable
    public ProductInfo getSelectProductInfo() {
        // The bounds check turns -1 or a stale index into null rather than an exception.
        return selected >= 0 && selected < productItemList.size() ? productItemList.get(selected) : null;
    }

    @NonNull
    public List<ProductInfo> getProductItemList() {
        return productItemList;
    }

    /** After a first-config recharge its offer is used up: the products are loaded again. */
    public void refreshFirstConfigRechargeFlag(@Nullable ProductInfo info) {
        KLog.i(TAG, "refreshFirstConfigRechargeFlag " + info);
        // The info is only logged; the reload also moves the selection back to the first product.
        loadProducts();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revenue_fragment_charge_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        RecyclerView list = view.findViewById(R.id.rv_charge);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.revenue_item_charge, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ProductInfo info = productItemList.get(position);
                TextView item = holder.itemView.findViewById(R.id.tv_charge_item);
                // destAmount is cut to an int and the price goes through formatPrice, so 600
                // diamonds for 6.0 show as "600" and "6".
                item.setText(getString(R.string.revenue_product_item, (int) info.getDestAmount(), formatPrice(info.getSrcAmount())));
                item.setSelected(position == selected);
                // The position is read at tap time, not bind time, so a shifted item still selects
                // itself; a detached holder gives -1, which select ignores.
                item.setOnClickListener(v -> select(holder.getAdapterPosition()));
            }

            @Override
            public int getItemCount() {
                return productItemList.size();
            }
        };
        list.setAdapter(adapter);
        loadProducts();
    }

    private void select(int position) {
        if (position < 0) return;
        selected = position;
        // Rebinds every item so the old highlight is cleared and the new one is set.
        adapter.notifyDataSetChanged();
    }

    private static String formatPrice(double price) {
        // Whole prices lose their decimals: 6.0 gives "6" while 6.5 stays "6.5".
        return price == Math.floor(price) ? String.valueOf((long) price) : String.valueOf(price);
    }

    private void loadProducts() {
        IPayUIService service = Axis.getService(IPayUIService.class);
        // Without the pay UI service the grid keeps what it has.
        if (service == null) return;
        service.getProductItemList(new IResult<ProductListResult>() {
            @Override
            public void onSuccess(ProductListResult result, PayCallBackBean resultInfo) {
                // A reply that arrives after the fragment left its host, or that has no result,
                // changes nothing.
                if (!isAdded() || result == null) return;
                productItemList.clear();
                productItemList.addAll(result.getProductInfoList());
                // An empty list leaves nothing selected; otherwise the first product is selected.
                selected = productItemList.isEmpty() ? -1 : 0;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String failReason, PayCallBackBean resultInfo) {
                // A failure is only logged; the previous list and selection stay.
                KLog.i(TAG, "product list failed code=" + code + " reason=" + failReason);
            }
        });
    }
}
