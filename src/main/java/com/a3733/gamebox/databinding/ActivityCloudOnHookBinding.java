/*
 * Keeps the views of the cloud on-hook screen, found once by id in bind, and links them to
 * CloudOnHookActivity. setActivity must come first. It stores the activity that setEquipment later
 * uses for strings and image loading, wires every button to an activity method, and follows the
 * activity's isHaveEquipment value. setData picks the try/buy button's label from the on-hook
 * reply, and setEquipment fills the device part with the chosen device.
 */
package com.a3733.gamebox.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Observable;

import com.a3733.cwbgamebox.bean.BeanCloudEquipment;
import com.a3733.cwbgamebox.bean.BeanCloudOnHook;
import com.a3733.cwbgamebox.ui.mine.cloudOnHook.CloudOnHookActivity;
import com.a3733.gamebox.widget.EmptyView;
import com.fxwff.yxh05.R;

import imageloader.ImageLoadUtils;

/**
 * The binding of activity_cloud_on_hook, which Android's Gradle plugin would generate from the
 * layout; written by hand here, binding the same way.
 */
public class ActivityCloudOnHookBinding {
    public final View root;
    public final View layoutEquipment;
    public final TextView tvName;
    public final TextView tvSelectEquipment;
    public final TextView tvPurchased;
    public final ImageView ivScreenshot;
    public final TextView tvGame;
    public final TextView tvPurchase;
    public final TextView btnTryOrBought;
    public final EmptyView emptyView;
    private CloudOnHookActivity activity;

    /**
     * The layout must hold every id used here and in setActivity. A missing button id makes
     * setActivity fail with a NullPointerException, while a missing field id leaves that field
     * null.
     */
    private ActivityCloudOnHookBinding(View root) {
        this.root = root;
        layoutEquipment = root.findViewById(R.id.layoutEquipment);
        tvName = root.findViewById(R.id.tvName);
        tvSelectEquipment = root.findViewById(R.id.tvSelectEquipment);
        tvPurchased = root.findViewById(R.id.tvPurchased);
        ivScreenshot = root.findViewById(R.id.ivScreenshot);
        tvGame = root.findViewById(R.id.tvGame);
        tvPurchase = root.findViewById(R.id.tvPurchase);
        btnTryOrBought = root.findViewById(R.id.btnTryOrBought);
        emptyView = root.findViewById(R.id.emptyView);
    }

    public static ActivityCloudOnHookBinding bind(View root) {
        return new ActivityCloudOnHookBinding(root);
    }

    /**
     * Wires the buttons to the activity, and shows the device part or the try/buy part as its
     * isHaveEquipment changes.
     */
    public void setActivity(CloudOnHookActivity activity) {
        this.activity = activity;
        tvPurchase.setOnClickListener(v -> activity.clickBuyOrRenew());
        tvSelectEquipment.setOnClickListener(activity::clickSelectEquipment);
        btnTryOrBought.setOnClickListener(activity::clickTryOrBought);
        root.findViewById(R.id.btnCheck).setOnClickListener(activity::clickCheck);
        root.findViewById(R.id.btnCloudPlay).setOnClickListener(activity::clickCloudPlay);
        root.findViewById(R.id.btnEditName).setOnClickListener(activity::clickEditName);
        root.findViewById(R.id.btnQuitOnHook).setOnClickListener(activity::clickQuitOnHook);
        root.findViewById(R.id.btnRefresh).setOnClickListener(activity::clickRefresh);
        root.findViewById(R.id.btnRenew).setOnClickListener(activity::clickRenew);
        // Each change of the value redraws both parts; calling setActivity again adds one more
        // listener.
        activity.isHaveEquipment().addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                bindHaveEquipment();
            }
        });
        // This also runs once now, so the parts match the value before it first changes.
        bindHaveEquipment();
    }

    private void bindHaveEquipment() {
        // A null value counts as no device, which shows the try/buy button.
        boolean have = Boolean.TRUE.equals(activity.isHaveEquipment().get());
        layoutEquipment.setVisibility(have ? View.VISIBLE : View.GONE);
        btnTryOrBought.setVisibility(have ? View.GONE : View.VISIBLE);
    }

    /**
     * The try/buy button offers the trial while the user may still claim it, else only buying.
     */
    public void setData(BeanCloudOnHook.DataBean data) {
        // A new user with free time left, or no data at all, gets try_or_buy; anyone else gets
        // buy. For example, new_user true with free_time 30 gives try_or_buy, and new_user true
        // with free_time 0 gives buy.
        btnTryOrBought.setText(data != null && !(data.getNew_user() && data.getFree_time() > 0)
                ? R.string.buy : R.string.try_or_buy);
    }

    public void setEquipment(BeanCloudEquipment.EquipmentBean equipment) {
        tvName.setText(equipment == null ? null : equipment.getName());
        tvGame.setText(equipment == null || equipment.getGame() == null ? activity.getString(R.string.no_game)
                : equipment.getGame().getTitle());
        // A null device clears the name and picture and shows no_game; a device without a game
        // also shows no_game.
        if (equipment == null) {
            ivScreenshot.setImageDrawable(null);
        } else {
            ImageLoadUtils.loadImage(activity, equipment.getScreenshot(), ivScreenshot);
        }
    }
}
