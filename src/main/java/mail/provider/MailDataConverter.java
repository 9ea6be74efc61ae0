/*
 * Converts server-side mail data into EAS-side forms: addresses into EasAddress objects, a numeric
 * priority into EasMailPrority, and calendar text into an EasMailCalendar. convertAddresses loops
 * over convertAddress, and parseCalendar first parses the text with EmailDataFormat, then either
 * decodes an embedded JSON extension or maps the first event field by field. All methods are
 * static, and each first yields to a patch dispatch when one is registered for its id.
 */
package mail.provider;

import android.text.TextUtils;

import com.alibaba.alimei.eas.jni.EasMailCalendar;
import com.alibaba.alimei.eas.jni.EasMailCalendarIncomingMethod;
import com.alibaba.alimei.eas.jni.EasMailPrority;
import com.alibaba.alimei.restfulapi.data.AliAddress;
import com.alibaba.alimei.restfulapi.data.calendar.Calendar;
import com.alibaba.alimei.restfulapi.data.calendar.Event;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import app.model2.EasAddress;
import app.util6.EmailDataFormat;
import app.util6.MailUtils;

public class MailDataConverter {

	private static transient IpChange $ipChange;
	private static final Pattern lineBreakPattern = Pattern.compile("(\r\n|\r|\n|\n\r)");

	/**
	 * Null in gives null out. An empty alias is filled in place on the passed object via
	 * MailUtils.getDisplayName before copying, so the caller's AliAddress is changed.
	 */
	public static EasAddress convertAddress(AliAddress aliAddress) {
		final IpChange ipChange = MailDataConverter.$ipChange;
		if (AndroidInstantRuntime.support(ipChange, "559639111")) {
			return (EasAddress) ipChange.ipc$dispatch("559639111",
					new Object[] { aliAddress });
		} else if (aliAddress == null) {
			return null;
		} else {
			if (TextUtils.isEmpty(aliAddress.getAlias())) {
				aliAddress.setAlias(MailUtils.getDisplayName(aliAddress.getAddress(), aliAddress.getAlias()));
			}
			return new EasAddress(aliAddress.getAlias(), aliAddress.getAddress());
		}
	}

	/**
	 * Never returns null when unpatched: null or empty input gives a new empty list, and null
	 * entries are skipped, so three inputs with one null yield two addresses.
	 */
	public static List<EasAddress> convertAddresses(List<AliAddress> aliAddresses) {
		final IpChange ipChange = MailDataConverter.$ipChange;
		if (AndroidInstantRuntime.support(ipChange, "1625134971")) {
			return (List<EasAddress>) ipChange.ipc$dispatch("1625134971",
					new Object[] { aliAddresses });
		} else {
			if(aliAddresses != null && !aliAddresses.isEmpty()) {
				List<EasAddress> addresses = new ArrayList<EasAddress>(aliAddresses.size());
				Iterator<AliAddress> iterator = aliAddresses.iterator();

				while(iterator.hasNext()) {
					AliAddress aliAddress;
					if ((aliAddress = iterator.next()) != null) {
						addresses.add(convertAddress(aliAddress));
					}
				}

				return addresses;
			} else {
				return new ArrayList<EasAddress>(0);
			}
		}
	}

	public static EasMailPrority toPriority(int priority) {
		final IpChange ipChange = MailDataConverter.$ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-1114212020")) {
			return (EasMailPrority) ipChange.ipc$dispatch("-1114212020",
					new Object[] { priority });
		} else {
			// Only the value 1 maps to IMPORTANT; 0, 2 or any other number becomes NORMAL.
			return 1 == priority ? EasMailPrority.IMPORTANT : EasMailPrority.NORMAL;
		}
	}

	/**
	 * Returns null for empty text, text the parser cannot turn into a Calendar, or a calendar with
	 * neither extension data nor events.
	 */
	public static EasMailCalendar parseCalendar(String calendarText) {
		final IpChange ipChange = MailDataConverter.$ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-838553619")) {
			return (EasMailCalendar) ipChange.ipc$dispatch("-838553619",
					new Object[] { calendarText });
		} else if (TextUtils.isEmpty(calendarText)) {
			return null;
		} else {
			Calendar calendar = EmailDataFormat.parseCalendar(calendarText);
			if (calendar == null) {
				return null;
			} else if (!TextUtils.isEmpty(calendar.getExtend())) {
				// A non-empty extension string takes precedence and is read as JSON straight into
				// EasMailCalendar, skipping the event mapping below.
				return GsonTools.getGsonInstance().fromJson(calendar.getExtend(), EasMailCalendar.class);
			} else if (CollectionUtils.isEmpty(calendar.getEventList())) {
				return null;
			} else {
				// Only the first event is mapped; later events in the list are ignored.
				Event calendarEvent = calendar.getEventList().get(0);
				EasMailCalendar easMailCalendar = new EasMailCalendar();
				easMailCalendar.allday = calendarEvent.allDayEvent;
				easMailCalendar.descriptions = calendarEvent.body;
				easMailCalendar.dtstart = calendarEvent.startTime;
				easMailCalendar.dtend = calendarEvent.endTime;
				easMailCalendar.location = calendarEvent.location;
				easMailCalendar.subject = calendarEvent.subject;
				easMailCalendar.organizer = new EasAddress(calendarEvent.organizerName, calendarEvent.organizerEmail);
				// Any method other than exactly "CANCEL" leaves the method field at its default.
				if ("CANCEL".equals(calendar.getMethod())) {
					easMailCalendar.method = EasMailCalendarIncomingMethod.CANCEL;
				}

				if (!CollectionUtils.isEmpty(calendarEvent.getRecurRuleList())) {
					// Just the first recurrence rule is kept, serialized as a JSON string.
					easMailCalendar.rrule = GsonTools.getGsonInstance().toJson(calendarEvent.getRecurRuleList().get(0));
				}
				return easMailCalendar;
			}
		}
	}
}
