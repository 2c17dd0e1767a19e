package com.wellaren.data;

import java.util.List;

/**
 * Looks up the app's modules by id.
 */
public final class DataProvider {
    private final List<Module> modules;

    public DataProvider(List<Module> modules) {
        this.modules = modules;
    }

    public List<Module> getModules() {
        return modules;
    }

    public Module getModule(long id) {
        for (Module module : modules) {
            if (module.id == id) {
                return module;
            }
        }
        return null;
    }

    public Web getWeb(long id) {
        Module module = getModule(id);
        return module == null ? null : module.web;
    }
}
