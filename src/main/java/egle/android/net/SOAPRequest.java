/*
 * Builds a SOAP 1.1 or 1.2 envelope from strings set by the caller, sends it by POST through the
 * RESTRequest flow, and parses the reply with a SAX handler that the subclass supplies. Callers
 * set the header, body, prefix, extra namespaces and SOAPAction before the request runs.
 * configureConnectionInBackground then turns them into one envelope string and sets the HTTP
 * headers, and doOutputInBackground writes exactly that string, so configure must run before
 * output. parseInputInBackground feeds the response stream to the handler from
 * createBackgroundSOAPMessageHandler and returns its SOAPMessageResponse, or null on any failure.
 */
package egle.android.net;

import egle.android.util.ResultAsyncTask;
import egle.xml.SOAPMessageHandler;
import egle.xml.SOAPMessageResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * RESTRequestを元にしたSOAPメッセージ送受信用対応HTTP通信ワーカー基底クラス。
 * SOAP1.1及びSOAP1.2の両方に対応。
 * 抽象メソッドであるcreateBackgroundSOAPMessageHandler()にて
 * SOAPMessageHandlerを継承したオブジェクトを戻り値として返す実装が必要。
 * Envelope内HeaderとBodyの中身は文字列で渡す設計となっているため、
 * 他のXMLを扱う場合は利便性に欠ける面がある。
 *
 */
abstract public class SOAPRequest extends RESTRequest<SOAPMessageResponse> {

	/**
	 * SOAPのバージョンを指定する列挙。<br>
	 * SOAP11はSOAP1.1のバージョンであり、
	 * SOAP12はSOAP1.2のバージョンである。
	 *
	 */
	public static enum EnvelopeVersion {
		/**
		 * SOAP1.1のバージョン<br>
		 * ヘッダにSOAPActionを付与し、<soap:Envelope>以下にXMLNamespaceを付与する。
		 * コンテントタイプは"content-type=text/xml"となる。
		 */
		SOAP11,

		/**
		 * SOAP1.2のバージョン<br>
		 * SOAP1.1のそれと比較すると、SOAPActionヘッダがなくなり、<soap:Envelope>以下のXMLNamespaceが変更された。
		 * またコンテントタイプが"content-type=application/soap+xml"となる。
		 */
		SOAP12
	};

	/**
	 * XMLNamespaceの接頭辞のデフォルト値
	 */
	public static final String DEFAULT_ENVELOPE_PREFIX = "soap";

	/**
	 * Envelope編集用
	 */
	private EnvelopeVersion envelopeVersion;
	/**
	 * Starts empty, so a SOAP 1.1 request whose action was never set still sends a SOAPAction
	 * header with an empty value.
	 */
	private String soapActionHeader = "";
	/**
	 * Used for the xmlns declaration and for the Envelope, Header and Body tags alike.
	 */
	private String envelopePrefix = DEFAULT_ENVELOPE_PREFIX;
	/**
	 * Extra xmlns declarations keyed by prefix; a repeated prefix replaces its URI, and they are
	 * written in HashMap order.
	 */
	private HashMap<String,String> envelopeNamespaces = new HashMap<String,String>();
	/**
	 * When null, an empty Header element is still written.
	 */
	private String header;
	/**
	 * When null, an empty Body element is written.
	 */
	private String body;

	/**
	 * リクエスト編集用
	 */
	private String outputEnvelope;

	/**
	 * シンプルなXMLを生成するためのstaticメソッド。
	 * 指定したHashMapの「キー」を名前とするタグの(立ち上げ)、(インナーテキストの挿入)、(立ち下げ)でXML文字列を生成する。<br>
	 * parentElementNameがnullの場合は、parametersの内容を展開して返す。
	 * @param parentElementName	親要素の名前。nullの場合は子要素のみ展開する。
	 * @param parameters		子要素に展開する、"キー"が"タグ名"及び"値"がインナーテキストを表すHashMap。
	 * @return	生成されたXML文字列。
	 */
	public static String prepareSimpleParameters(String parentElementName, HashMap<String,String> parameters) {
		StringBuilder element = new StringBuilder();
		// An empty parent name counts as absent, the same as null, and only the children are
		// returned.
		boolean notInner = false;

		if (parentElementName != null && parentElementName.length() > 0) {
			notInner = true;
		}

		if (notInner) {
			element.append("<");
			element.append(parentElementName);
			element.append(">");
		}

		// Children come out in HashMap key order, not insertion order, and values are appended as
		// given, so a null value becomes the text "null". Example: parent "GetUser" with
		// {"id":"5"} gives "<GetUser><id>5</id></GetUser>".
		for (String key: parameters.keySet()) {
			element.append("<");
			element.append(key);
			element.append(">");
			element.append(parameters.get(key));
			element.append("</");
			element.append(key);
			element.append(">");
		}

		if (notInner) {
			element.append("</");
			element.append(parentElementName);
			element.append(">");
		}

		return element.toString();
	}

	/**
	 * コンストラクタ<br>
	 * 通信対象のURLを指定する。また応答を受け取るためのon***Listenerを指定する。<br>
	 * 指定するon***Listenerはnullでも構わない。
	 *
	 * @param url				通信からデータをロードする場合のURL
	 * @param ev				SOAPバージョンを指定する
	 * @param onResultListener	処理が完了したときにUIスレッド内コールするリスナー
	 */
	public SOAPRequest(URL url, EnvelopeVersion ev, ResultAsyncTask.OnResultListener<SOAPMessageResponse> onResultListener) {
		// SOAP always travels as the request body, so the method is fixed to POST.
		super(url, RequestMethod.POST, onResultListener);
		envelopeVersion = ev;
	}

	/**
	 * SOAP1.1におけるHTTPヘッダ「SOAPAction」の値を指定する。<br>
	 * この値は通信の直前にHTTPヘッダーに書き込まれるため、通信を始めれば変更の必要はなくなる。<br>
	 * nullを指定した場合は、値を変更しない。
	 *
	 * @param soapAction SOAPActionヘッダに書き込むアクションURL
	 */
	public void setSoapActionHeader(String soapAction) {
		if (soapAction != null) {
			soapActionHeader = soapAction;
		}
	}

	/**
	 * デフォルトのXMLNamespace(SOAPの名前空間)オブジェクトの接頭辞を取得する。
	 *
	 * @return	XMLの中で使われているデフォルトの接頭辞の文字列
	 */
	public String getEnvelopePrefix() {
		return envelopePrefix;
	}

	/**
	 * デフォルトのXMLNamespace(SOAPの名前空間)オブジェクトの接頭辞を変更する。<br>
	 * 例えば prefix="soapenv" と指定すると、<br>
	 * &lt;soapenv:Envelope xmlns:soapenv="http://schemas.xmlsoap.org/soap/envelope/"&gt; というEnvelope開始タグが生成される。<br>
	 * nullを指定した場合は、DEFAULT_ENVELOPE_PREFIXが指定される。
	 *
	 * @param prefix	envelopeの接頭辞
	 */
	public void setEnvelopePrefix(String prefix) {
		// Null resets the prefix to the default rather than leaving the previous one.
		if (prefix != null) {
			this.envelopePrefix = prefix;
		}
		else {
			this.envelopePrefix = DEFAULT_ENVELOPE_PREFIX;
		}
	}

	/**
	 * SOAPのbody要素に書き込むXMLを設定する。<br>
	 * このメソッドで指定した文字列は、Body要素の中に追記される。
	 *
	 * @param content	<soap:body>要素の中に追記するXML文字列
	 */
	public void setBody(String content) {
		body = content;
	}

	/**
	 * SOAPのHeader要素に書き込むXMLを設定する。<br>
	 * このメソッドで指定した文字列は、Header要素の中に追記される。
	 *
	 * @param content	<soap:header>要素の中に追記するXML文字列
	 */
	public void setHeader(String content) {
		header = content;
	}

	/**
	 * XMLNamespaceをenvelope属性に追加するメソッド。
	 *
	 * @param prefix			追加するXMLNameSpaceの接頭辞
	 * @param implementation	追加するXMLNameSpaceのURI
	 * @return					エラーのときはfalseを戻す
	 */
	public boolean addEnvelopeNamespace(String prefix, String implementation) {
		// Null in either argument leaves the map unchanged and reports false.
		if (prefix == null || implementation == null) return false;
		else {
			envelopeNamespaces.put(prefix, implementation);
			return true;
		}
	}

	/**
	 * [このクラスをオーバーライドした場合は、最初に呼び出すこと]<br>
	 * SOAP1.1においてSOAPActionヘッダを入力する機能を提供する。<br>
	 * また、Content-Lengthのセットも行う。
	 *
	 */
	@Override
	protected void configureConnectionInBackground(HttpURLConnection connection) {
		// Runs first so that the base class settings are in place before the SOAP headers are
		// added.
		super.configureConnectionInBackground(connection);

		// SOAP 1.2 carries no SOAPAction header.
		if (envelopeVersion == EnvelopeVersion.SOAP11) {
			connection.setRequestProperty("SOAPAction", soapActionHeader);
		}

		// The envelope is built here, before output starts, so Content-Length matches the bytes
		// written later. Both places encode in getCharset(), the charset the content type declares,
		// so their byte counts agree. Header or body changes made after this point do not reach
		// this request.
		outputEnvelope = prepareOutputEnvelope();
		connection.setRequestProperty("Content-Length", Integer.toString(outputEnvelope.getBytes(Charset.forName(getCharset())).length));
	}

	/**
	 * SOAPのメッセージコンテントタイプを戻す。<br>
	 * SOAP1.1は「text/xml」<br>
	 * SOAP1.2は「application/soap+xml」<br>
	 *
	 */
	@Override
	protected String getOutputContentType() {
		switch (envelopeVersion) {
		case SOAP11:
			return "text/xml;charset=" + getCharset();

		case SOAP12:
			return "application/soap+xml;charset=" + getCharset();
		}
		// A switch without a default needs a trailing return, even though both constants return
		// above.
		return "text/xml;charset=" + getCharset();
	}

	/**
	 * SOAPのメッセージ送信用オーバーライドメソッド<br>
	 * configureConnectionInBackground()で生成したEnvelopeを書き込み、ストリームを閉じる。
	 */
	@Override
	protected void doOutputInBackground(OutputStream output) {
		try {
			// Reads the envelope that configureConnectionInBackground stored, so that call must
			// come first.
			output.write(outputEnvelope.getBytes(Charset.forName(getCharset())));
			output.close();
		} catch (IOException e) {
		}
		// Cleared after writing, so the next request builds a fresh envelope from the current
		// settings.
		outputEnvelope = null;
	}

	/**
	 * SOAPのメッセージを解析し、応答Objectを生成する。
	 */
	@Override
	protected SOAPMessageResponse parseInputInBackground(InputStream input) throws IOException {
		SOAPMessageHandler smh = createBackgroundSOAPMessageHandler();
		// A null handler is reported as a parse failure by returning no response.
		if (smh == null) return null;

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			try {
				// Turns off external entity resolution where the parser supports it; a parser that
				// rejects the feature still parses with its defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// 未対応のパーサでは既定の設定のまま解析する
			}
			SAXParser parser = factory.newSAXParser();
			parser.parse(input, smh);
		} catch (Exception e) {
			// Any parser setup or parse error yields null instead of a partial response.
			return null;
		}

		// The handler has built the response while receiving SAX events during parse.
		return smh.getMessageResponse();
	}

	/**
	 * 出力用XML文字列envelopeを編集するメソッド
	 */
	private String prepareOutputEnvelope() {
		StringBuilder envelope = new StringBuilder();

		envelope.append("<");
		envelope.append(envelopePrefix);
		envelope.append(":Envelope xmlns:");
		envelope.append(envelopePrefix);
		switch (envelopeVersion) {
		case SOAP12:
			envelope.append("=\"http://www.w3.org/2003/05/soap-envelope\"");
			break;

		case SOAP11:
			envelope.append("=\"http://schemas.xmlsoap.org/soap/envelope/\"");
			break;
		}

		for (String prefix: envelopeNamespaces.keySet()) {
			envelope.append(" xmlns:");
			envelope.append(prefix);
			envelope.append("=\"");
			envelope.append(envelopeNamespaces.get(prefix));
			envelope.append("\"");
		}
		envelope.append(">");

		// The Header element is always written, even when empty.
		envelope.append("<");
		envelope.append(envelopePrefix);
		envelope.append(":Header>");
		if (header != null) {
			envelope.append(header);
		}
		envelope.append("</");
		envelope.append(envelopePrefix);
		envelope.append(":Header>");

		envelope.append("<");
		envelope.append(envelopePrefix);
		envelope.append(":Body>");
		if (body != null) {
			envelope.append(body);
		}
		envelope.append("</");
		envelope.append(envelopePrefix);
		envelope.append(":Body>");

		envelope.append("</");
		envelope.append(envelopePrefix);
		envelope.append(":Envelope>");

		return envelope.toString();
	}

	/**
	 * SOAPのメッセージ解析用オーバーライドメソッド<br>
	 * SOAPMessageHandlerを継承したオブジェクトを戻り値とすること<br>
	 * nullを戻し場合はパースエラーとする。
	 * @return	SOAPMessageResponseの解析用ハンドラ
	 */
	abstract protected SOAPMessageHandler createBackgroundSOAPMessageHandler();
}
