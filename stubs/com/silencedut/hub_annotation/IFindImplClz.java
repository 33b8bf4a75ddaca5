// Stand-in for the Hub service-lookup library (com.silencedut.hub_annotation): what a generated *_ImplHelper
// gives the hub: the shared implementation instance and the API interfaces it serves.
package com.silencedut.hub_annotation;

import java.util.Set;

public interface IFindImplClz {
    Object getInstance();

    Set getApis();
}
