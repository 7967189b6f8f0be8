// Stand-in for the maker's Thanos (Weex) page engine: the page-module configuration the update server sends.
package com.didi.thanos.weex.model;

public class ThanosConfig {
    public static class DataBean {
        private String moduleCode;

        public DataBean(String moduleCode) {
            this.moduleCode = moduleCode;
        }

        public String getModuleCode() {
            return moduleCode;
        }
    }
}
