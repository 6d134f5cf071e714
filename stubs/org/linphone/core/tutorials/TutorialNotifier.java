// Stand-in for the SIP library's tutorial notifier: plain Java, in memory, no network.
package org.linphone.core.tutorials;

/** Receives the messages a tutorial prints; this one writes them to standard output. */
public class TutorialNotifier {
	public void notify(String s) {
		System.out.println(s);
	}
}
