// Stand-in for the Ad@m SDK: the listener told when an ad fails to load.
package net.daum.adam.publisher;

public interface y {
	void a(String message);
}
