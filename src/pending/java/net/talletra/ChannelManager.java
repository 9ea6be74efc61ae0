/*
 * Process-wide, lazily created manager that picks the upload channel from StrategyConfig on each
 * selectChannel call, preferring Adash over Tnet, and caches each channel object once built.
 * channelType and activeChannel record the most recent choice, and lastCode is stored for readers
 * outside the package.
 */
package net.talletra;

import transport.Channel;

public class ChannelManager {
  private static ChannelManager instance;

  /**
   * Synchronized so concurrent first calls still create a single instance.
   */
  public static synchronized ChannelManager getInstance() {
    if (instance == null) {
      instance = new ChannelManager();
    }
    return instance;
  }

  private TnetChannel tnetChannel;
  private AdashChannel adashChannel;
  private Channel activeChannel;

  /**
   * Set by selectChannel: 2 for Adash, 1 for Tnet, 0 when neither is enabled.
   */
  private int channelType = 0;
  
  /**
   * Stays -1 until setLastCode is called from within the package.
   */
  private int lastCode = -1;
  
  public int getAdashCount() {
	  if (this.adashChannel != null) {
		  return this.adashChannel.getCount();
	  } else {
		  return 0;
	  }
  }

  /**
   * Cached channels outlive a switch, so a TnetChannel keeps its failure count when selection
   * moves away and later returns to it.
   */
  public Channel selectChannel() {
    if (StrategyConfig.getInstance().useAdashChannel()) {
      if (adashChannel == null) {
        adashChannel = new AdashChannel();
      }
      channelType = 2;
      activeChannel = adashChannel;
      return activeChannel;
    } else if (StrategyConfig.getInstance().useTnetChannel()) {
      if (tnetChannel == null) {
        tnetChannel = new TnetChannel();
      }
      channelType = 1;
      activeChannel = tnetChannel;
      return activeChannel;
    }
    channelType = 0;
    activeChannel = null;
    return null;
  }

  public int getLastCode() {
	return lastCode;
  }

  public int getChannelType() {
    return channelType;
  }

  public void refresh() {
    StrategyConfig.getInstance().refresh();
  }

  void setLastCode(int lastCode) {
    this.lastCode = lastCode;
  }
}
