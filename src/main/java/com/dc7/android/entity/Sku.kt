/*
 * Maps each purchasable item to its Google Play billing product ID string. There are 51 constants,
 * which values() returns in declaration order: TestPurchase first, then ProductPoint1 through
 * ProductPoint50.
 */
package com.dc7.android.entity

/**
 * id holds the store product ID, which differs from the constant's name; for example,
 * ProductPoint1 has the id com.dc7.android.product_point_1.
 */
enum class Sku(val id: String) {

    /**
     * android.test.purchased is a static test product ID reserved by Google Play. It returns a
     * successful purchase without a real charge.
     */
    TestPurchase("android.test.purchased"),

    /**
     * All fifty point products use the prefix com.dc7.android.product_point_ followed by a number
     * from 1 to 50, so ProductPoint12 maps to com.dc7.android.product_point_12. The number in each
     * constant and its ID suffix are kept in step, and a new tier should follow the same pattern.
     * The enum has no reverse lookup from id to constant, unlike TrackingEvent.convert, so callers
     * that match an ID have to search values() themselves.
     */
    ProductPoint1("com.dc7.android.product_point_1"),
    ProductPoint2("com.dc7.android.product_point_2"),
    ProductPoint3("com.dc7.android.product_point_3"),
    ProductPoint4("com.dc7.android.product_point_4"),
    ProductPoint5("com.dc7.android.product_point_5"),
    ProductPoint6("com.dc7.android.product_point_6"),
    ProductPoint7("com.dc7.android.product_point_7"),
    ProductPoint8("com.dc7.android.product_point_8"),
    ProductPoint9("com.dc7.android.product_point_9"),
    ProductPoint10("com.dc7.android.product_point_10"),
    ProductPoint11("com.dc7.android.product_point_11"),
    ProductPoint12("com.dc7.android.product_point_12"),
    ProductPoint13("com.dc7.android.product_point_13"),
    ProductPoint14("com.dc7.android.product_point_14"),
    ProductPoint15("com.dc7.android.product_point_15"),
    ProductPoint16("com.dc7.android.product_point_16"),
    ProductPoint17("com.dc7.android.product_point_17"),
    ProductPoint18("com.dc7.android.product_point_18"),
    ProductPoint19("com.dc7.android.product_point_19"),
    ProductPoint20("com.dc7.android.product_point_20"),
    ProductPoint21("com.dc7.android.product_point_21"),
    ProductPoint22("com.dc7.android.product_point_22"),
    ProductPoint23("com.dc7.android.product_point_23"),
    ProductPoint24("com.dc7.android.product_point_24"),
    ProductPoint25("com.dc7.android.product_point_25"),
    ProductPoint26("com.dc7.android.product_point_26"),
    ProductPoint27("com.dc7.android.product_point_27"),
    ProductPoint28("com.dc7.android.product_point_28"),
    ProductPoint29("com.dc7.android.product_point_29"),
    ProductPoint30("com.dc7.android.product_point_30"),
    ProductPoint31("com.dc7.android.product_point_31"),
    ProductPoint32("com.dc7.android.product_point_32"),
    ProductPoint33("com.dc7.android.product_point_33"),
    ProductPoint34("com.dc7.android.product_point_34"),
    ProductPoint35("com.dc7.android.product_point_35"),
    ProductPoint36("com.dc7.android.product_point_36"),
    ProductPoint37("com.dc7.android.product_point_37"),
    ProductPoint38("com.dc7.android.product_point_38"),
    ProductPoint39("com.dc7.android.product_point_39"),
    ProductPoint40("com.dc7.android.product_point_40"),
    ProductPoint41("com.dc7.android.product_point_41"),
    ProductPoint42("com.dc7.android.product_point_42"),
    ProductPoint43("com.dc7.android.product_point_43"),
    ProductPoint44("com.dc7.android.product_point_44"),
    ProductPoint45("com.dc7.android.product_point_45"),
    ProductPoint46("com.dc7.android.product_point_46"),
    ProductPoint47("com.dc7.android.product_point_47"),
    ProductPoint48("com.dc7.android.product_point_48"),
    ProductPoint49("com.dc7.android.product_point_49"),
    /**
     * The semicolon ends the constant list; any members added later go after it.
     */
    ProductPoint50("com.dc7.android.product_point_50");

}
