/*
 * Builds an image file name from a list item position and an image slot, joined by an underscore.
 */
package com.mibetia.qdt.utils;

public class PreviewUtils {
    /**
     * Slots 0 to 8 map to the Name constants "0" to "8", so the result equals itemPosition + "_" +
     * position, e.g. (2, 4) gives "2_4". Any other slot falls back to IMAGE_1, so (2, 12) gives
     * "2_0".
     */
    public static String getNameByPosition(int itemPosition,int position){
        String imageName = itemPosition + "_" + Name.IMAGE_1;
        switch (position){
            case 0:
                imageName = itemPosition + "_" + Name.IMAGE_1;
                break;
            case 1:
                imageName = itemPosition + "_" + Name.IMAGE_2;
                break;
            case 2:
                imageName = itemPosition + "_" + Name.IMAGE_3;
                break;
            case 3:
                imageName = itemPosition + "_" + Name.IMAGE_4;
                break;
            case 4:
                imageName = itemPosition + "_" + Name.IMAGE_5;
                break;
            case 5:
                imageName = itemPosition + "_" + Name.IMAGE_6;
                break;
            case 6:
                imageName = itemPosition + "_" + Name.IMAGE_7;
                break;
            case 7:
                imageName = itemPosition + "_" + Name.IMAGE_8;
                break;
            case 8:
                imageName = itemPosition + "_" + Name.IMAGE_9;
                break;
        }
      return   imageName;
    }

    /**
     * Slot suffixes for up to nine images per item; IMAGE_n holds the string of n minus one.
     */
    public interface  Name{
        String IMAGE_1 = "0";
        String IMAGE_2 = "1";
        String IMAGE_3 = "2";
        String IMAGE_4 = "3";
        String IMAGE_5 = "4";
        String IMAGE_6 = "5";
        String IMAGE_7 = "6";
        String IMAGE_8 = "7";
        String IMAGE_9 = "8";
    }
}
