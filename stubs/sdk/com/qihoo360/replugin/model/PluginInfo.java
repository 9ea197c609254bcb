// Stand-in for RePlugin's PluginInfo (com.qihoo360.replugin.model): name, version and interface API
// levels of an installed plugin, and where its file is kept.
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final int version;
    private final int lowInterfaceApi;
    private final int highInterfaceApi;
    private final String path;

    public PluginInfo(String name, int version, int lowInterfaceApi, int highInterfaceApi, String path) {
        this.name = name;
        this.version = version;
        this.lowInterfaceApi = lowInterfaceApi;
        this.highInterfaceApi = highInterfaceApi;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getLowInterfaceApi() {
        return lowInterfaceApi;
    }

    public int getHighInterfaceApi() {
        return highInterfaceApi;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + name + " v" + version + " api " + highInterfaceApi + "." + lowInterfaceApi + "}";
    }
}
