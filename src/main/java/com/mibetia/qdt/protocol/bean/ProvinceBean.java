/*
 * Three-level region tree for the picker: each province holds its cities, and each city holds its
 * areas. Every node carries an id and a display name. A picker walks from province to city to area
 * through the child lists.
 */
package com.mibetia.qdt.protocol.bean;

import java.util.List;

/**
 * Region data of the province/city/area picker.
 */
public class ProvinceBean {

    private String id;
    private String name;
    /**
     * Stays null unless set, so a province sent without cities yields null here, not an empty
     * list.
     */
    private List<CityBean> cityList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    public static class CityBean {

        private String id;
        private String name;
        /**
         * Same as the province level: null, not empty, when the city has no area list.
         */
        private List<AreaBean> areaList;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<AreaBean> getAreaList() {
            return areaList;
        }

        public void setAreaList(List<AreaBean> areaList) {
            this.areaList = areaList;
        }

        /**
         * Leaf level of the tree, with no child list.
         */
        public static class AreaBean {

            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
