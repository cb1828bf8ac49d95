/*
 * One auction bid with a price and a floor, plus the price the winner pays. adjustToFloor derives
 * that price from the floor with clamping, and applySecondPriceTo derives it from a runner-up's
 * price without clamping. Both store it in secondPrice, which stays 0 until one of them runs.
 * compareTo orders bids by descending price for sorting.
 */
package jp.tjkapp.adfurikunsdk;

import java.lang.reflect.Field;

public final class Bid implements Comparable {
    private double price;
    private double floor;
    private double secondPrice;

    public Bid(BidFactory bidFactory, final double price, final double floor) {
        this.price = price;
        this.floor = floor;
        this.secondPrice = 0.0d;
    }

    /**
     * With clamp on, a base at or below 0 or above price becomes 90% of price (price 5, floor 0
     * gives 4.5). Otherwise, a price more than 1 above the base raises the base by 1: price 5 with
     * runner-up 3 gives 4, and runner-up 4.5 stays 4.5.
     */
    private static double adjustPrice(double price, double adjustedPrice, boolean clamp) {
        if (clamp && (adjustedPrice <= 0.0d || adjustedPrice > price)) {
            adjustedPrice = price * 0.900000d;
        } else if (price - adjustedPrice > 1.000000d) {
            adjustedPrice = adjustedPrice + 1.000000d;
        }
        return adjustedPrice;
    }

    public final double getPrice() {
        return price;
    }

    /**
     * Called on the runner-up; the result is written into the winning bid, not into this one.
     */
    public final void applySecondPriceTo(Bid bid) {
        bid.secondPrice = adjustPrice(bid.price, this.price, false);
    }

    public final double getSecondPrice() {
        return this.secondPrice;
    }

    /**
     * Derives the clearing price from the floor, with clamping: a missing or too high floor gives 90% of price.
     */
    public final void adjustToFloor() {
        this.secondPrice = adjustPrice(this.price, this.floor, true);
    }

    // Sorts bids by descending price.
    @Override
    public final int compareTo(Object obj) {
        // Returns -1 only when this price is strictly higher and 1 otherwise, including equal
        // prices; 0 is never returned.
        int res = 1;

        Bid _other = (Bid) obj;
        if (this.price > _other.price) {
            res = -1;
        }
        return res;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Class: " + getClass().getCanonicalName() + "\n");
        builder.append("Settings:\n");
        // Lists every declared field by reflection, and also prints the elements of any String
        // array field.
        for (Field field : getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                builder.append(field.getName() + " = " + field.get(this) + "\n");
                if (field.get(this).getClass().getName().equals("[Ljava.lang.String;")) {
                    builder.append("data:[");
                    for (String str2 : (String[]) field.get(this)) {
                        builder.append(str2 + ",");
                    }
                    builder.append("]\n");
                }
            } catch (IllegalAccessException e) {
                builder.append(field.getName() + " = access denied\n");
            }
        }
        return builder.toString();
    }
}
