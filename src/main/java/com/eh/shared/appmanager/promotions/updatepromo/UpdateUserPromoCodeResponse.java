/*
 * Adds nothing to the base response; the task reads its inherited responseStatus and message.
 */
package com.eh.shared.appmanager.promotions.updatepromo;

import com.eh.shared.appmanager.services.BaseServiceResponse;

public class UpdateUserPromoCodeResponse extends BaseServiceResponse {
}
