// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb), which no registry serves.
package com.just.agentweb;

public class DefaultWebClient {

    //ASK: 打开其他应用前先询问用户
    public enum OpenOtherPageWays {
        ASK
    }
}
