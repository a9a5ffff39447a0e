// Stand-in for the Facebook SDK's GraphResponse (Facebook's services cannot be reached here): the type of a Graph request's response, passed beside the answered JSON; the app reads nothing from it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
