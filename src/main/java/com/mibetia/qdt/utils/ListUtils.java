/*
 * Sorts lists of arbitrary objects by one or more named fields read through reflection, with
 * either one shared direction or a direction per field. Both sort methods build a comparator that
 * walks the field names in order and stops at the first non-zero result, so later names only break
 * ties. compareObject reads each value with forceGetFieldValue and compares numbers numerically.
 * Other values are compared as Chinese-collated text after replaceChineseNumber turns Chinese
 * digit characters into ASCII digits.
 */
package com.mibetia.qdt.utils;

import java.lang.reflect.Field;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ListUtils {

    /**
     * Any exception while reading a field is printed and ends the key loop. The loop only reaches
     * that key after every earlier key tied, so the pair then compares as equal.
     */
    public static<E> void sort(List<E> list, final boolean isAsc, final String... sortnameArr){
        Collections.sort(list, new Comparator<E>() {
            @Override
            public int compare(E o1, E o2) {
                int ret = 0;
                try {
                    for(int i = 0; i < sortnameArr.length; i++){
                        ret = compareObject(sortnameArr[i], isAsc, o1, o2);
                        if(ret != 0){
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        });
    }


    /**
     * Direction is per key: typeArr[i] true sorts sortnameArr[i] ascending. Mismatched lengths
     * throw before the list is touched. For example, keys {"grade","name"} with {false,true} sort
     * grade descending, then name ascending within a grade.
     */
    public static<E> void sort(List<E> list, final String[] sortnameArr, final boolean[] typeArr){
        if(sortnameArr.length != typeArr.length){
            throw new RuntimeException("属性数组元素个数和升降序数组元素个数不相等");
        }
        Collections.sort(list, new Comparator<E>() {
            @Override
            public int compare(E o1, E o2) {
                int ret = 0;
                try {
                    for(int i = 0; i < sortnameArr.length; i++){
                        ret = compareObject(sortnameArr[i], typeArr[i], o1, o2);
                        if(ret != 0){
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }
        });
    }

    /**
     * Null values become the empty string, which collates before any text when ascending. A Number
     * paired with a non-number falls through to text. For descending, the numeric result is
     * negated and the collator arguments are swapped. Digits in text are still compared as
     * characters, so "10" sorts before "9".
     */
    private static <E> int compareObject(String sortname, boolean isAsc, E o1, E o2) throws Exception {
        int ret = 0;
        Object value1 = forceGetFieldValue(o1, sortname);
        Object value2 = forceGetFieldValue(o2, sortname);
        if(value1 == null){
            value1 = "";
        }
        if(value2 == null){
            value2 = "";
        }
        String text1 = replaceChineseNumber(value1.toString());
        String text2 = replaceChineseNumber(value2.toString());
        // Numbers compare by value: padded text would order negatives by their magnitude.
        if(value1 instanceof Double && value2 instanceof Double){
            ret = Double.compare((Double) value1, (Double) value2);
            return isAsc ? ret : -ret;
        }else if(value1 instanceof Number && value2 instanceof Number){
            ret = Double.compare(((Number) value1).doubleValue(), ((Number) value2).doubleValue());
            return isAsc ? ret : -ret;
        }
        Collator cmp = Collator.getInstance(Locale.CHINESE);
        if(isAsc){
            ret = cmp.compare(text1, text2);
        }else {
            ret = cmp.compare(text2, text1);
        }
        return ret;
    }

    public static void pastLeep(List<Long> list) {

        //  把list中的数据去掉重复数据后 保存到一个新的uniqueList集合当中
        ArrayList<Long> uniqueList = new ArrayList<Long>(new HashSet<Long>(list));
    }


    /**
     * Replaces only the single characters 零 to 九 with 0 to 9, leaving other numeral characters
     * such as 十 as they are, so "二十一" becomes "2十1".
     */
    public static String replaceChineseNumber(String chinese) {
        chinese = chinese.replaceAll("零", "0");
        chinese = chinese.replaceAll("一", "1");
        chinese = chinese.replaceAll("二", "2");
        chinese = chinese.replaceAll("三", "3");
        chinese = chinese.replaceAll("四", "4");
        chinese = chinese.replaceAll("五", "5");
        chinese = chinese.replaceAll("六", "6");
        chinese = chinese.replaceAll("七", "7");
        chinese = chinese.replaceAll("八", "8");
        chinese = chinese.replaceAll("九", "9");
        return chinese;
    }

    /**
     * Minimum and maximum integer digits are both set, so the integer part is left-padded with
     * zeros or cut to its low-order digits: 7 with 3 gives "007", and 1234 with 3 gives "234".
     * Grouping is off, so no separators appear.
     */
    public static String addZero2Str(Number number, int maxIntegerDigits) {
        String result = "";
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumIntegerDigits(maxIntegerDigits);
        nf.setMinimumIntegerDigits(maxIntegerDigits);
        result = nf.format(number);
        return result;

    }

    /**
     * Looks the field up on the runtime class, then only on its direct superclass, so a field
     * declared higher up throws NoSuchFieldException. An inaccessible field is opened just for the
     * read and its flag put back afterwards.
     */
    public static Object forceGetFieldValue(Object owner, String fieldName) throws Exception {
        Field field;
        try {
            field = owner.getClass().getDeclaredField(fieldName);
        } catch (Exception e) {
            field = owner.getClass().getSuperclass().getDeclaredField(fieldName);
        }
        boolean accessible = field.isAccessible();
        if (accessible == false) {
            field.setAccessible(true);
            Object result = field.get(owner);
            field.setAccessible(accessible);
            return result;
        } else {
            return field.get(owner);
        }
    }


}
