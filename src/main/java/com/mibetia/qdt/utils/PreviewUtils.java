package com.mibetia.qdt.utils;

public class PreviewUtils {
    public static String getNameByPosition(int type,int postion){
        String imageNmae = type + "_" + Name.IMAGE_1;
        switch (postion){
            case 0:
                imageNmae = type + "_" + Name.IMAGE_1;
                break;
            case 1:
                imageNmae = type + "_" + Name.IMAGE_2;
                break;
            case 2:
                imageNmae = type + "_" + Name.IMAGE_3;
                break;
            case 3:
                imageNmae = type + "_" + Name.IMAGE_4;
                break;
            case 4:
                imageNmae = type + "_" + Name.IMAGE_5;
                break;
            case 5:
                imageNmae = type + "_" + Name.IMAGE_6;
                break;
            case 6:
                imageNmae = type + "_" + Name.IMAGE_7;
                break;
            case 7:
                imageNmae = type + "_" + Name.IMAGE_8;
                break;
            case 8:
                imageNmae = type + "_" + Name.IMAGE_9;
                break;
        }
      return   imageNmae;
    }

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
