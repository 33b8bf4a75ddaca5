/*
 * Registers one MusicPlayApiImpl, built when the class loads, as the implementation of
 * IMusicPlayApi. getApis reports that one interface, and getInstance returns the same object on
 * every call.
 */
package com.dorvarex.girgir.music.api;

import com.silencedut.hub_annotation.IFindImplClz;

import java.util.HashSet;
import java.util.Set;

    public final class IMusicPlayApi_ImplHelper implements
    IFindImplClz {
    private static final Set<Class> sameImplClass = new HashSet<>();
    /**
     * Created once during class initialization, so every caller of getInstance shares this single
     * object.
     */
    private static final Object sImplInstance = new com.dorvarex.girgir.music.provider.MusicPlayApiImpl();

    static {
        sameImplClass.add(IMusicPlayApi.class);
    }

    public IMusicPlayApi_ImplHelper() {
    }

    @Override
    public Object getInstance() {
        return sImplInstance;
    }

    @Override
    public Set getApis() {
        return sameImplClass;
    }
}
