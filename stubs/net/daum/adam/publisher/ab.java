// Stand-in for the Ad@m SDK: the listener told before an ad is requested.
package net.daum.adam.publisher;

public interface ab {
	void a();
}
