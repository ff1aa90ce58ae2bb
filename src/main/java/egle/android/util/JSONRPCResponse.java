package egle.android.util;

import org.json.JSONObject;

/**
 * JSONRPCリクエストの応答文字列をパースして得られる解析クラス。<br>
 * JSONRPCサーバから返される文字列のパースに使用する。
 */
public class JSONRPCResponse {

	/**
	 * JSONRPCのバージョンを表す列挙。
	 */
	public static enum Version {
		/**
		 * JSON-RPC1.0
		 */
		JSONRPC1,

		/**
		 * JSON-RPC2.0
		 */
		JSONRPC2,
	};

	/**
	 * Error
	 */
	public static class Error {

		/**
		 *	エラーコード番号
		 */
		private int code;

		/**
		 *	エラーメッセージ文字列
		 */
		private String message;

		/**
		 * コンストラクタ<br>
		 *
		 * @param code		エラーコード番号
		 * @param message	入力するエラーメッセージ文字列
		 */
		public Error(int code, String message) {
			this.code = code;
			this.message = message;
		}

		/**
		 * エラーコードを取得する。
		 *
		 * @return エラーコード番号
		 */
		public int getCode() {
			return code;
		}

		/**
		 * エラーメッセージを取得する。
		 *
		 * @return エラーメッセージ文字列
		 */
		public String getMessage() {
			return message;
		}
	};


	/**
	 * This is the JSON-RPC 2.0 parse-error code. It is also used when both result and error are
	 * missing, or when the error code is 0, so it does not always mean the text failed to parse.
	 */
	public static final int ERROR_PARSE = -32700;


	/**
	 *	JSONRPCレスポンスのバージョン
	 */
	private Version version;

	/**
	 *	JSONRPCリクエスト時に指定したIDと同じ値で、リクエストとレスポンスのペアを識別するためのID<br>
	 *  無い場合も存在するため、nullチェックが必要。
	 */
	private Object id;

	/**
	 * 受信したエラー番号とエラーメッセージを格納するオブジェクト。
	 */
	private Error error;

	/**
	 * JSONRPCのresult属性に格納された結果。型はJSONObjectが返す各型のいずれかになる。
	 */
	private Object result;

	/**
	 * 指定したJSONObjectをJSONRPCResponseに変換する。<br/>
	 * rpcResponseにnullを渡した場合&parse errorのレスポンスとして解析される。<br/>
	 * 正しく解析されたかについては、getError()が「null」かどうかで判断可能。<br/>
	 * errorがnullの場合は{@link JSONRPCResponse#getResult()}を使用して結果を取得する。
	 *
	 * @param rpcResponse	解析対象のJSONRPCレスポンス文字列から生成されたJSONObject
	 * @return				解析後のJSONRPCResponseオブジェクト
	 */
	public static JSONRPCResponse parse(JSONObject rpcResponse) {

		Version version;
		Object id = null;
		Object result = null;
		Error error = null;

		// A null input counts as a version 1.0 parse error with no id.
		if (rpcResponse == null) {
			version = Version.JSONRPC1;
			error = new Error(ERROR_PARSE, null);
			return new JSONRPCResponse(version,id,result,error);
		}

		/********* JSONRPCのバージョン *******/

		if (rpcResponse.optString("jsonrpc").equals("2.0")) {
			version = Version.JSONRPC2;
		} else {
			version = Version.JSONRPC1;
		}

		/********* JSONRPCリクエスト時に指定したID *******/

		id = rpcResponse.opt("id");

		/********* 実行結果 *******/

		JSONObject errorObj = rpcResponse.optJSONObject("error");
		// optJSONObject returns null when "error" is missing, JSON null, or not an object, such as
		// a string. All three cases take the success path.
		if (errorObj == null) {
			// 正常終了(JSON-RPC1では正しくerrorオブジェクトにnullが入っているが、JSON-RPC2では無いことが推奨されている)
			result = rpcResponse.opt("result");
			// opt returns Java null only when the key is absent. "result": null arrives as
			// JSONObject.NULL and counts as a result.
			if (result == null) {
				error = new Error(ERROR_PARSE, null);	// resultもerrorもnullの場合
			}
		}
		else {
			int code = errorObj.optInt("code");
			String message = null;

			// optInt gives 0 when "code" is missing or not numeric. That case becomes ERROR_PARSE
			// with no message.
			if (code != 0) {
				// 異常終了のため、エラーコードを格納する
				message = errorObj.optString("message");
			} else {
				code = ERROR_PARSE;		// エラーなのにエラーコードが取得できない場合
			}

			error = new Error(code,message);
		}

		return new JSONRPCResponse(version,id,result,error);
	}

	/**
	 * コンストラクタ<br>
	 * 指定したパラメータでJSONRPCResponseを生成する。
	 *
	 * @param version	JSONRPCバージョン
	 * @param id		JSONRPCリクエスト時に指定したID
	 * @param result	実行結果
	 * @param error		エラーコード、エラーメッセージ(呼出元でnullチェックが必須)
	 */
	public JSONRPCResponse(Version version, Object id, Object result, Error error) {
		this.version = version;
		this.id = id;
		this.error = error;
		this.result = result;
	}

	/*
	 * JSON-RPC Response methods
	 */

	/**
	 * JSONRPCのバージョンを取得する。
	 *
	 * @return JSONRPCのバージョンを表すversion
	 */
	public Version getVersion() {
		return version;
	}

	/**
	 * JSONRPCリクエスト時に指定したIDを取得する<br>
	 * IDが存在しないレスポンスの場合はnullとなる。
	 *
	 * @return	JSONRPCリクエストに書かれたIDと同じ値を持つオブジェクト
	 */
	public Object getId() {
		return id;
	}

	/**
	 * JSONRPCリクエストが実行された結果のオブジェクトを取得する。
	 * Resultオブジェクトが存在しない場合は、getError()で判断すること。<br>
	 * @return	取得したJSONRPCの結果を格納したObject
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * 応答したErrorオブジェクトを取得する。
	 * エラーが発生していない場合はnullとなる。<br>
	 * @return	取得したJSONRPCのErrorオブジェクト
	 */
	public Error getError() {
		return error;
	}
}
