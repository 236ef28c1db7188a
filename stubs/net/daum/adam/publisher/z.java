// Stand-in for the Ad@m SDK: the listener told when an ad is loaded.
package net.daum.adam.publisher;

public interface z {
	void a();
}
