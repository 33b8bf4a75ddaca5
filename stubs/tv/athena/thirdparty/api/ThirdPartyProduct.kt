// Stand-in for the tv.athena third-party login SDK API: the platforms an account can come from.
package tv.athena.thirdparty.api

enum class ThirdPartyProduct { WECHAT, QQ, FACEBOOK, GOOGLE, TWITTER, INSTAGRAM, SNAPCHAT }
