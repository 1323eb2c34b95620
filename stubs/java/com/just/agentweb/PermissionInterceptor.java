// Stand-in for AgentWeb's PermissionInterceptor (com.just.agentweb), which no registry serves:
// asked before a page's permission request is granted; true refuses it.
package com.just.agentweb;

public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
