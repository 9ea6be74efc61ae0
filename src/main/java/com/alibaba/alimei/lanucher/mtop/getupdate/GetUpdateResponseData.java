/*
 * Models the decoded reply of an update check: an outer holder with a hasUpdate flag, an optional
 * Instantpatch and an optional MainUpdateData, plus a RemindStrategy enum of numbered prompt
 * modes. Every accessor in the outer and nested classes first asks AndroidInstantRuntime.support
 * whether the class's static $ipChange handles that method's key. If it does, the call goes to
 * ipc$dispatch with the receiver and any arguments. Otherwise the plain field is read or written.
 * The nested classes are static, so they can be built and filled without an outer instance.
 */
package com.alibaba.alimei.lanucher.mtop.getupdate;

import androidx.annotation.NonNull;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import request.ResponseDataMarker;

/**
 * Fields start as null and false until the setters fill them, and nothing here ties hasUpdate to
 * whether main or instantpatch is set.
 */
public class GetUpdateResponseData implements ResponseDataMarker {
	/**
	 * Static and transient, so every instance of this class shares it and Java serialization skips
	 * it; each accessor passes it to AndroidInstantRuntime.support together with its own key.
	 */
	private static transient IpChange $ipChange;

	/**
	 * Null until set; hasLanvalio tests only this field.
	 */
	private Instantpatch instantpatch;
	private MainUpdateData main;
	private boolean hasUpdate;

	/**
	 * Returns null if no patch was set; hasLanvalio gives the same test as a boolean.
	 */
	public Instantpatch getInstantpatch(){
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-547993567")) {
			return (Instantpatch)ipChange.ipc$dispatch("-547993567", new Object[] { this });
		}
		return this.instantpatch;
	}

	public MainUpdateData getMain(){
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-1886717462")) {
			return (MainUpdateData)ipChange.ipc$dispatch("-1886717462", new Object[] { this });
		}
		return this.main;
	}

	/**
	 * Returns true whenever instantpatch is non-null, whatever hasUpdate says. For example,
	 * hasUpdate false with a patch set still gives true, and hasUpdate true with no patch gives
	 * false. A dispatched result must be a non-null Boolean, because it is unboxed before
	 * returning.
	 */
	public boolean hasLanvalio()
	{
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "2108104590")) {
			return ((Boolean)ipChange.ipc$dispatch("2108104590", new Object[] { this })).booleanValue();
		}
		return this.instantpatch != null;
	}

	/**
	 * Returns the stored flag only and does not look at main or instantpatch, so a caller that
	 * wants the package must still null-check getMain.
	 */
	public boolean isHasUpdate(){
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-1068814358")) {
			return ((Boolean)ipChange.ipc$dispatch("-1068814358", new Object[] { this })).booleanValue();
		}
		return this.hasUpdate;
	}

	/**
	 * The primitive is boxed with Boolean.valueOf because ipc$dispatch takes an Object array;
	 * every primitive setter below wraps its argument the same way.
	 */
	public void setHasUpdate(boolean hasUpdate){
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-963948086")) {
			ipChange.ipc$dispatch("-963948086", new Object[] { this, Boolean.valueOf(hasUpdate) });
			return;
		}

		this.hasUpdate = hasUpdate;
	}

	public void setInstantpatch(Instantpatch instantpatch)
	{
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-1108438919")) {
			ipChange.ipc$dispatch("-1108438919", new Object[] { this, instantpatch });
			return;
		}

		this.instantpatch = instantpatch;
	}

	public void setMain(MainUpdateData main)
	{
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "789483110")) {
			ipChange.ipc$dispatch("789483110", new Object[] { this, main });
			return;
		}

		this.main = main;
	}

	/**
	 * A plain holder of patch fields (URL, md5, size, two versions, three flags, priority, type).
	 * Every field starts at its Java default (null, 0 or false) until set.
	 */
	public static class Instantpatch
{
/**
 * Separate from the outer class's $ipChange, so handlers for this class's methods are looked up on
 * their own.
 */
private static transient IpChange $ipChange;
private boolean beta;
private String baseVersion;
private boolean channelProcNeedRestart;
private int priority;
private String type;
private String md5;
private boolean rollback;
private String patchUrl;
/**
 * A long, so on the dispatch path getPatchVersion unboxes a Long rather than an Integer.
 */
private long patchVersion;
public String getBaseVersion()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-308091361")) {
		return (String)ipChange.ipc$dispatch("-308091361", new Object[] { this });
	}
	return this.baseVersion;
}

public String getMd5()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-646457770")) {
		return (String)ipChange.ipc$dispatch("-646457770", new Object[] { this });
	}
	return this.md5;
}

public String getPatchUrl()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1358289307")) {
		return (String)ipChange.ipc$dispatch("-1358289307", new Object[] { this });
	}
	return this.patchUrl;
}

public long getPatchVersion()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1340303098")) {
		return ((Long)ipChange.ipc$dispatch("-1340303098", new Object[] { this })).longValue();
	}
	return this.patchVersion;
}

public int getPriority()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-886848303")) {
		return ((Integer)ipChange.ipc$dispatch("-886848303", new Object[] { this })).intValue();
	}
	return this.priority;
}

/**
 * Reads size, which is declared at the end of the class; a method can use a field declared after
 * it, so size behaves like the other fields.
 */
public long getSize()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-922111019")) {
		return ((Long)ipChange.ipc$dispatch("-922111019", new Object[] { this })).longValue();
	}
	return this.size;
}

public String getType()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1232717928")) {
		return (String)ipChange.ipc$dispatch("-1232717928", new Object[] { this });
	}
	return this.type;
}

public boolean isBeta()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1482429860")) {
		return ((Boolean)ipChange.ipc$dispatch("-1482429860", new Object[] { this })).booleanValue();
	}
	return this.beta;
}

public boolean isChannelProcNeedRestart()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-628249684")) {
		return ((Boolean)ipChange.ipc$dispatch("-628249684", new Object[] { this })).booleanValue();
	}
	return this.channelProcNeedRestart;
}

public boolean isRollback()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "248204136")) {
		return ((Boolean)ipChange.ipc$dispatch("248204136", new Object[] { this })).booleanValue();
	}
	return this.rollback;
}

public void setBaseVersion(String baseVersion)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "1034118455")) {
		ipChange.ipc$dispatch("1034118455", new Object[] { this, baseVersion });
		return;
	}
	this.baseVersion = baseVersion;
}

public void setBeta(boolean beta)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1897692530")) {
		ipChange.ipc$dispatch("-1897692530", new Object[] { this, Boolean.valueOf(beta) });
		return;
	}
	this.beta = beta;
}

public void setChannelProcNeedRestart(boolean channelProcNeedRestart)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-11597122")) {
		ipChange.ipc$dispatch("-11597122", new Object[] { this, Boolean.valueOf(channelProcNeedRestart) });
		return;
	}
	this.channelProcNeedRestart = channelProcNeedRestart;
}

public void setMd5(String md5)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1441773600")) {
		ipChange.ipc$dispatch("-1441773600", new Object[] { this, md5 });
		return;
	}
	this.md5 = md5;
}

public void setPatchUrl(String patchUrl)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "960376601")) {
		ipChange.ipc$dispatch("960376601", new Object[] { this, patchUrl });
		return;
	}
	this.patchUrl = patchUrl;
}

public void setPatchVersion(long patchVersion)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-143420162")) {
		ipChange.ipc$dispatch("-143420162", new Object[] { this, Long.valueOf(patchVersion) });
		return;
	}
	this.patchVersion = patchVersion;
}

public void setPriority(int priority)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-811711247")) {
		ipChange.ipc$dispatch("-811711247", new Object[] { this, Integer.valueOf(priority) });
		return;
	}
	this.priority = priority;
}

public void setRollback(boolean rollback)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-44668414")) {
		ipChange.ipc$dispatch("-44668414", new Object[] { this, Boolean.valueOf(rollback) });
		return;
	}
	this.rollback = rollback;
}

/**
 * Takes a long; a value taken from MainUpdateData.getSize, which is an int, widens without loss.
 */
public void setSize(long size)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "1390780431")) {
		ipChange.ipc$dispatch("1390780431", new Object[] { this, Long.valueOf(size) });
		return;
	}
	this.size = size;
}

public void setType(String type)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "147693126")) {
		ipChange.ipc$dispatch("147693126", new Object[] { this, type });
		return;
	}
	this.type = type;
}

/**
 * Lists every field in a fixed order with no quoting, so null strings print as null. A fresh
 * instance prints InstantPatch[patchUrl=null, size=0, baseVersion=null, patchVersion=0,
 * channelProcNeedRestart=false, priority=0, ...]. The label reads InstantPatch, spelled
 * differently from the class name.
 */
@Override
@NonNull
public String toString()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "698536890")) {
		return (String)ipChange.ipc$dispatch("698536890", new Object[] { this });
	}
	return "InstantPatch[patchUrl=" + this.patchUrl + ", size=" + this.size + ", baseVersion=" + this.baseVersion + ", patchVersion=" + this.patchVersion + ", channelProcNeedRestart=" + this.channelProcNeedRestart + ", priority=" + this.priority + ", type=" + this.type + ", beta=" + this.beta + ", md5=" + this.md5 + ", rollback=" + this.rollback + "]";
}

/**
 * A long here, whereas MainUpdateData.size is an int, so copying this value into that one needs a
 * narrowing cast.
 */
private long size;
}

/**
 * Eight prompt modes, each with a fixed int code from 1 to 8 in declaration order. For example,
 * FORCE carries 2 and NO carries 7.
 */
public static enum RemindStrategy
{
REMIND(1), FORCE(2), WIFI_FORCE_ELSE_REMIND(3), WIFI_SILENT_ELSE_NO(4), WIFI_SILENT_ELSE_REMIND(5), SILENT(6), NO(7), WIFI_REMIND_ELSE_NO(8);

private final int value;

/**
 * Codes are fixed per constant here and equal ordinal()+1 only because of the current order;
 * reordering constants does not change value().
 */
private RemindStrategy(int value){ this.value = value; }

/**
 * There is no reverse lookup here. To turn an int such as MainUpdateData's remindStrategy back
 * into a constant, scan values() and compare value(). Unlike the classes around it, this enum has
 * no dispatch check.
 */
public int value(){
return this.value;
}
}

/**
 * Holds the fields of a full update package (two URLs, md5, size, version, etag, channel, three
 * info texts and two reminder settings). All fields start as null or 0, and the accessors use the
 * same dispatch-or-field pattern with this class's own $ipChange.
 */
public static class MainUpdateData{
private static transient IpChange $ipChange;
private String channelNum;
private String etag;
private String httpsUrl;
private String info;
private String info2;
private String info3;
private String md5;
private String packageUrl;
private int remindCount;
/**
 * Stored as a raw int, not as a RemindStrategy. Nothing in this class checks that it lies in 1..8,
 * so the default 0 or any other number passes through unchanged.
 */
private int remindStrategy;
/**
 * An int, unlike Instantpatch.size which is a long, so it cannot hold values above
 * Integer.MAX_VALUE.
 */
private int size;
private String version;
public String getChannelNum()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1816643556")) {
		return (String)ipChange.ipc$dispatch("-1816643556", new Object[] { this });
	}
	return this.channelNum;
}

public String getEtag()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "2095366958")) {
		return (String)ipChange.ipc$dispatch("2095366958", new Object[] { this });
	}
	return this.etag;
}

public String getHttpsUrl()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "1486753309")) {
		return (String)ipChange.ipc$dispatch("1486753309", new Object[] { this });
	}
	return this.httpsUrl;
}

public String getInfo()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1255819193")) {
		return (String)ipChange.ipc$dispatch("-1255819193", new Object[] { this });
	}
	return this.info;
}

public String getInfo2()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-752013823")) {
		return (String)ipChange.ipc$dispatch("-752013823", new Object[] { this });
	}
	return this.info2;
}

public String getInfo3()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-540662910")) {
		return (String)ipChange.ipc$dispatch("-540662910", new Object[] { this });
	}
	return this.info3;
}

public String getMd5()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "153474491")) {
		return (String)ipChange.ipc$dispatch("153474491", new Object[] { this });
	}
	return this.md5;
}

public String getPackageUrl()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "611979490")) {
		return (String)ipChange.ipc$dispatch("611979490", new Object[] { this });
	}
	return this.packageUrl;
}

public int getRemindCount()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "971528812")) {
		return ((Integer)ipChange.ipc$dispatch("971528812", new Object[] { this })).intValue();
	}
	return this.remindCount;
}

/**
 * Returns the raw code. Match it against RemindStrategy.value(); for example, 3 corresponds to
 * WIFI_FORCE_ELSE_REMIND.
 */
public int getRemindStrategy()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "1112016834")) {
		return ((Integer)ipChange.ipc$dispatch("1112016834", new Object[] { this })).intValue();
	}
	return this.remindStrategy;
}

public int getSize()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "262479161")) {
		return ((Integer)ipChange.ipc$dispatch("262479161", new Object[] { this })).intValue();
	}
	return this.size;
}

public String getVersion()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "490214165")) {
		return (String)ipChange.ipc$dispatch("490214165", new Object[] { this });
	}
	return this.version;
}

public void setChannelNum(String channelNum)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "1703708482")) {
		ipChange.ipc$dispatch("1703708482", new Object[] { this, channelNum });
		return;
	}
	this.channelNum = channelNum;
}

public void setEtag(String etag)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "239109488")) {
		ipChange.ipc$dispatch("239109488", new Object[] { this, etag });
		return;
	}
	this.etag = etag;
}

public void setHttpsUrl(String httpsUrl)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1037615519")) {
		ipChange.ipc$dispatch("-1037615519", new Object[] { this, httpsUrl });
		return;
	}
	this.httpsUrl = httpsUrl;
}

public void setInfo(String info)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-568446089")) {
		ipChange.ipc$dispatch("-568446089", new Object[] { this, info });
		return;
	}
	this.info = info;
}

public void setInfo2(String info2)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "653775509")) {
		ipChange.ipc$dispatch("653775509", new Object[] { this, info2 });
		return;
	}
	this.info2 = info2;
}

public void setInfo3(String info3)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1384280780")) {
		ipChange.ipc$dispatch("-1384280780", new Object[] { this, info3 });
		return;
	}
	this.info3 = info3;
}

public void setMd5(String md5)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "1881290011")) {
		ipChange.ipc$dispatch("1881290011", new Object[] { this, md5 });
		return;
	}
	this.md5 = md5;
}

public void setPackageUrl(String packageUrl)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-318388420")) {
		ipChange.ipc$dispatch("-318388420", new Object[] { this, packageUrl });
		return;
	}
	this.packageUrl = packageUrl;
}

public void setRemindCount(int remindCount)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "972685598")) {
		ipChange.ipc$dispatch("972685598", new Object[] { this, Integer.valueOf(remindCount) });
		return;
	}
	this.remindCount = remindCount;
}

/**
 * Accepts any int without range checking; the argument is boxed with Integer.valueOf only to build
 * the dispatch array.
 */
public void setRemindStrategy(int remindStrategy)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-1645943008")) {
		ipChange.ipc$dispatch("-1645943008", new Object[] { this, Integer.valueOf(remindStrategy) });
		return;
	}
	this.remindStrategy = remindStrategy;
}

/**
 * Takes an int, so a long Instantpatch size cannot be passed without a narrowing cast.
 */
public void setSize(int size)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "-541630583")) {
		ipChange.ipc$dispatch("-541630583", new Object[] { this, Integer.valueOf(size) });
		return;
	}
	this.size = size;
}

public void setVersion(String version)
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "695483649")) {
		ipChange.ipc$dispatch("695483649", new Object[] { this, version });
		return;
	}
	this.version = version;
}

/**
 * Puts each string field in single quotes but leaves the numbers bare, so a null etag prints as
 * etag='null'. A fresh instance begins MainUpdateData{etag='null', channelNum='null', md5='null',
 * ... size=0. The printed order (etag first, info texts last) differs from the declaration order.
 */
@Override
public String toString()
{
	IpChange ipChange = $ipChange;
	if (AndroidInstantRuntime.support(ipChange, "634293727")) {
		return (String)ipChange.ipc$dispatch("634293727", new Object[] { this });
	}
	return "MainUpdateData{etag='" + this.etag + '\'' + ", channelNum='" + this.channelNum + '\'' + ", md5='" + this.md5 + '\'' + ", packageUrl='" + this.packageUrl + '\'' + ", httpsUrl='" + this.httpsUrl + '\'' + ", size=" + this.size + ", version='" + this.version + '\'' + ", remindCount=" + this.remindCount + ", remindStrategy=" + this.remindStrategy + ", info='" + this.info + '\'' + ", info2='" + this.info2 + '\'' + ", info3='" + this.info3 + '\'' + '}';
}
}

}
