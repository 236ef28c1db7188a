// Stand-in for the Ad@m SDK: the listener told when an ad is clicked.
package net.daum.adam.publisher;

public interface aa {
}
