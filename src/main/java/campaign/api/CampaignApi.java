package campaign.api;

import api.response2.ProjectDefaultsTermsResponse;
import api.response2.UploadsDisabledResponse;
import api.response2.WaitlistSettingsResponse;

import app.campaign3.CampaignWrapper;

import api2.BaseResponse;

import qg.b_2;
import qg.c_2;
import qg.e_2;
import qg.f_2;
import qg.o_2;
import qg.s_2;
import qg.t_2;

import ze.d_2;

/**
 * Each call sends its payload as one json string and returns Object. The typed result is given
 * through the trailing continuation parameter.
 */
public interface CampaignApi {
   @f_2("campaign/{campaignId}/uploaders/waitlist/settings")
   Object getWaitlistSettings(@s_2("campaignId") String campaignId, @t_2("json") String json, d_2<? super WaitlistSettingsResponse> continuation);

   @o_2("campaign/{campaignId}/uploaders/waitlist/settings")
   @e_2
   Object postWaitlistSettings(@s_2("campaignId") String campaignId, @c_2("json") String json, d_2<? super BaseResponse> continuation);

   @f_2("campaign/{campaignId}/terms")
   Object getTerms(@s_2("campaignId") String campaignId, @t_2("json") String json, d_2<? super ProjectDefaultsTermsResponse> continuation);

   @o_2("campaign/{campaignId}/defaultPermissions")
   @e_2
   Object postDefaultPermissions(@s_2("campaignId") String campaignId, @c_2("json") String json, d_2<? super BaseResponse> continuation);

   /**
    * This path names its placeholder campaign_id, not campaignId. The placeholder must match the
    * parameter annotation's value, so rename both together.
    */
   @f_2("campaign/{campaign_id}/upload/disable")
   Object getUploadDisable(@s_2("campaign_id") String campaignId, @t_2("json") String json, d_2<? super UploadsDisabledResponse> continuation);

   @f_2("campaign/{campaignId}")
   Object getCampaign(@s_2("campaignId") String campaignId, @t_2("json") String json, d_2<? super CampaignWrapper> continuation);

   /**
    * Uses the same path as getTerms and postTerms; only the method annotation differs.
    */
   @b_2("campaign/{campaignId}/terms")
   Object deleteTerms(@s_2("campaignId") String campaignId, @t_2("json") String json, d_2<? super BaseResponse> continuation);

   @o_2("campaign/{campaign_id}/copy")
   @e_2
   Object postCopyCampaign(@s_2("campaign_id") String campaignId, @c_2("json") String json, d_2<? super CampaignWrapper> continuation);

   @o_2("campaign/{campaignId}/terms")
   @e_2
   Object postTerms(@s_2("campaignId") String campaignId, @c_2("json") String json, d_2<? super BaseResponse> continuation);

   @o_2("campaign/{campaign_id}/upload/disable")
   @e_2
   Object postUploadDisable(@s_2("campaign_id") String campaignId, @c_2("json") String json, d_2<? super BaseResponse> continuation);
}
