package com.valnonor.sdk.domain;

/** Told which coupon was chosen for an order, or null for none. */
public interface SetOnSelectDeduction {
    /**
     * Receives an item of ChargeCouponListResult's can_use_list, or null for no coupon.
     */
    void getDeduction(ChargeCouponListResult.DataBean.CantUseListBean coupon);
}
