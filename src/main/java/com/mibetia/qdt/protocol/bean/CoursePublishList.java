/*
 * Models a keyed list of tab groups: each result entry pairs a key with a value holding a label
 * and a list of items. An item may nest its own list of items of the same type, giving a two-level
 * tree. Items compare, test equal and hash on their value text alone, with null ordered first, so
 * sorted or hashed collections treat two items with the same value as one, whatever their keys or
 * nested lists.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

/**
 * Tabs of the course page; the server sends the result inside a StringResultResp. Entry key
 * "notPublish" holds the unpublished tab's dates, "classroomId" one item per classroom.
 */
public class CoursePublishList extends BaseResp {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private String key;
        private ValueBean value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ValueBean getValue() {
            return value;
        }

        public void setValue(ValueBean value) {
            this.value = value;
        }

        public static class ValueBean {

            private String label;
            private List<ListBean> list;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * Recursive: an item's own list holds more ListBean items, and the ordering methods
             * below look at none of them.
             */
            public static class ListBean implements Comparable<ListBean> {

                /** Classroom id, or the date's own key. */
                private String key;
                /** Tab title or date. */
                private String value;
                /** Dates of a classroom tab. */
                private List<ListBean> list;

                public String getKey() {
                    return key;
                }

                public void setKey(String key) {
                    this.key = key;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public List<ListBean> getList() {
                    return list;
                }

                public void setList(List<ListBean> list) {
                    this.list = list;
                }

                /**
                 * Orders by value (a date such as "2020-05-01"), so a TreeSet drops repeated dates.
                 */
                @Override
                public int compareTo(ListBean o) {
                    // Null values sort first: null against null gives 0, null against "a" gives
                    // -1, and the mirrored case on the next return gives 1.
                    if (value == null) {
                        return o.value == null ? 0 : -1;
                    }
                    // Non-null values compare as strings, character by character. That matches
                    // calendar order only when every value uses the same zero-padded layout: "09"
                    // sorts before "10", but "9" sorts after "10".
                    return o.value == null ? 1 : value.compareTo(o.value);
                }

                @Override
                public boolean equals(Object o) {
                    if (this == o) {
                        return true;
                    }
                    if (!(o instanceof ListBean)) {
                        return false;
                    }
                    // Only value is compared, as in compareTo and hashCode, so a HashSet and a
                    // TreeSet agree on which items are duplicates; key and the nested list are
                    // ignored.
                    String other = ((ListBean) o).value;
                    return value == null ? other == null : value.equals(other);
                }

                @Override
                public int hashCode() {
                    // The hash comes from value alone, 0 for null, so equal items always hash
                    // alike. Changing equals without this method, or the other way round, breaks
                    // hashed collections.
                    return value == null ? 0 : value.hashCode();
                }
            }
        }
    }
}
