/*
 * Turns address entries into attendee records of one given type and appends them to an event's
 * attendee list.
 */
package calendar.event;

import android.text.TextUtils;

import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.AttendeeModel;
import com.alibaba.alimei.sdk.model.EventDetailModel;

import java.util.ArrayList;
import java.util.List;

public class AttendeeConverter {

  public static void addAttendees(
      EventDetailModel eventDetail, List<AddressModel> addressList, int attendeeType) {
    for (AddressModel address : addressList) {
      AttendeeModel attendee = new AttendeeModel();
      attendee.attendeeEmail = address.address;
      // Falls back to the email address as the display name when the alias is null or empty.
      attendee.attendeeName = TextUtils.isEmpty(address.alias) ? attendee.attendeeEmail : address.alias;
      attendee.attendeeType = attendeeType;
      attendee.attendeeStatus = 0;
      // The list is created lazily on the first address, so an empty input leaves a null list
      // null.
      if (eventDetail.attendeeList == null) {
        eventDetail.attendeeList = new ArrayList<>();
      }
      eventDetail.attendeeList.add(attendee);
    }
  }

}
