// Stand-in for the Ad@m SDK: the listener told when an ad is closed.
package net.daum.adam.publisher;

public interface x {
	void a();
}
