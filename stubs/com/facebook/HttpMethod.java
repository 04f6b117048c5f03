/**
 * Stand-in for the Facebook SDK's HttpMethod: how a Graph request reaches its node.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
