/*
 * Describes lesson-prep filter groups, sent as a list under result. Each group pairs the name of a
 * request parameter with a value object that holds a display label and the group's options. Each
 * option maps a parameter value to the text shown for it. Example: choosing option key v in a
 * group with key k gives the request parameter k=v.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

/**
 * Filter groups of the lesson-prep lists; the server sends them inside a StringResultResp.
 */
public class PrepareParamsResp extends BaseResp {

    /**
     * A list of groups, unlike the single result object of PrepareLessonsListResp; it is null
     * unless set.
     */
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        /** Name of the request parameter this group sets. */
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
            /**
             * The group's options in reply order; null when the group sends none.
             */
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
             * Here key and value mean parameter value and option text, not the parameter-name
             * sense of the outer ResultBean key.
             */
            public static class ListBean {

                /** Parameter value. */
                private String key;
                /** Option text. */
                private String value;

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
            }
        }
    }
}
