/*
 * Carries no fields of its own; the constructor ignores its Context argument.
 */
package com.alibaba.alimei.restfulapi.request.data;

import android.content.Context;

public class ImapListAccountRequestData extends RestfulBaseRequestData {

	public ImapListAccountRequestData(
            Context context                                
            ) {			
	}
	
}
