// Stand-in for the Ad@m SDK's banner animation types.
package net.daum.adam.publisher;

public enum v {
	FLIP_HORIZONTAL
}
