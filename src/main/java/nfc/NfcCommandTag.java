/*
 * Runs a request/answer protocol with a device through an NFC tag's SRAM, using 64-byte frames
 * whose first byte holds the frame type plus flag bits. Bit 4 asks the peer for an acknowledgement
 * and bit 5 signals an error. sendCommand drives every exchange: it writes a command frame and
 * then, depending on the answer, sends an argument with sendArgument, a data block with sendData,
 * or collects a reply with receiveData. Each step is gated by waitTag polling the tag's state. The
 * public commands (clear, read, write, authenticate, firmware update) are thin wrappers that judge
 * the first byte of the returned array.
 */
package nfc;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareUltralight;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import device.protocol.ByteUtils;
import device.protocol.Command;
import device.protocol.FirmwareInfo;
import device.protocol.FragmentType;
import device.protocol.FrameHeader;
import device.protocol.FrameType;
import device.protocol.PacketUtils;
import device.protocol.SecurePayload;
import device.protocol.UpdateStatus;
import exceptions.DeviceCapabilityException;
import exceptions.NfcTimeoutException;
import exceptions.TagCommException;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * All SRAM traffic goes through the inherited writeSram and readConfigPages; frames carry no
 * request identifier, so the order of calls is the only thing that ties an answer to its request.
 */
public abstract class NfcCommandTag extends NfcTagReader {

	/**
	 * Static, so values written here are seen by every instance; resetStatics sets them and
	 * ndefRecords back to null.
	 */
	public static JSONObject deviceInfo;
	public static byte[] rawData;

	/**
	 * Only setActive and disconnect change this flag; no tag I/O in this class reads or updates
	 * it.
	 */
	private boolean connected;

	/**
	 * Volatile because stopTransfer may be called from another thread while sendData or
	 * receiveData loops; those loops set it to true when they start and test it once per fragment.
	 */
	private volatile boolean running;

	/**
	 * Filled by readNdefFromIntent, so the last intent read replaces the records for all
	 * instances.
	 */
	protected static NdefRecord[] ndefRecords;

	/**
	 * Throws NOT_NFC_INTENT when isNonNdefIntent is true, when there is no Tag extra, or when the
	 * tag lacks MifareUltralight; only then are the records parsed from the intent and stored in
	 * the static field.
	 */
	public static void readNdefFromIntent(Intent intent) throws IOException, DeviceCapabilityException {
		if (isNonNdefIntent(intent)) {
			throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.NOT_NFC_INTENT);
		}
		final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag == null) {
			throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.NOT_NFC_INTENT);
		}
		final MifareUltralight mifareUltralight = MifareUltralight.get(tag);
		if (mifareUltralight == null) {
			throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.NOT_NFC_INTENT);
		}
		try {
			ndefRecords = readNdefRecords(intent);
		} catch (FormatException e) {
			e.printStackTrace();
			// A malformed NDEF message surfaces as BAD_NDEF_FORMAT, and ndefRecords keeps its
			// previous value because the assignment never completes.
			throw new DeviceCapabilityException(DeviceCapabilityException.ErrorReason.BAD_NDEF_FORMAT);
		}
	}

	protected NfcCommandTag(Intent intent) throws DeviceCapabilityException {
		super(intent);
	}


	/**
	 * Reassembles a reply spread over fragmentCount frames. The first frame holds the size header
	 * and up to 57 payload bytes from offset 7; every later frame holds up to 62 bytes from offset
	 * 2. Each later frame is read only after waitTag sees NFC_CAN_READ, and is acknowledged when
	 * its bit 4 is set. A busy frame aborts with I2C_BUSY. Returns exactly dataSize bytes of
	 * payload, without headers.
	 */
	@Nullable
	private byte[] receiveData(final byte[] firstFrame, @Nullable TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		// bit 4 of the header asks for an acknowledgement
		if (((firstFrame[0] >> 4) & 0x01) == 1) {
			sendAck(1000);
		}
		int dataSize = PacketUtils.readDataSize(firstFrame);
		int fragmentCount = PacketUtils.readFragmentCount(firstFrame);
		int receivedData;
		Log.i("AcmeNfcTag", "receiveData: receiving bytes " + dataSize + " packets: " + fragmentCount );
		// This check comes after the acknowledgement, so a short first frame is still acked before
		// TagLostException is thrown.
		if (firstFrame.length < 64) {
			Log.i("AcmeNfcTag", Arrays.toString(firstFrame));
			throw new TagLostException();
		}
		// The header must announce at least as many fragments as PacketUtils.fragmentCount needs
		// for the size. More are accepted: surplus fragments are read but copy nothing, because
		// bytesLeft is then 0.
		if (dataSize < 0 || fragmentCount < PacketUtils.fragmentCount(dataSize)) {
			throw new IOException("invalid data header: size " + dataSize + " packets " + fragmentCount);
		}
		byte[] data = new byte[dataSize];
		// Example: dataSize 150 copies 57 bytes here and leaves 93; the loop then copies 62 bytes
		// to offset 57 and the last 31 to offset 119.
		System.arraycopy(firstFrame, 7, data, 0, Math.min(dataSize,57));
		int bytesLeft = dataSize - Math.min(dataSize,57);
		byte[] tmp;
		int len;
		// Set here, so a stopTransfer call made before this point is overwritten; only a call made
		// during the loop stops it, tested before each fragment is awaited.
		running = true;
		for ( int i = 1; i < fragmentCount; i++ ) {
			// Bytes already stored, which is also the offset for this fragment's payload.
			// listener.onRange gets this value before the fragment is added, so the last fragment
			// is never reported.
			receivedData= dataSize-bytesLeft;
			Log.i("AcmeNfcTag", "receiveData: data received are "+ receivedData + " of " + dataSize);
			if (!running){
				Log.i("AcmeNfcTag", "receiveData: reciving data is interrupted");
				throw new TagCommException(TagCommException.CommErrorType.THREAD_INTERRUPTED, null);
			}
			waitTag(TagStatus.NfcState.NFC_CAN_READ, 1000);
			tmp = readConfigPages();
			if(tmp.length<64) {
				Log.i("AcmeNfcTag",Arrays.toString(tmp));
				throw new TagLostException();
			}
			if (FrameType.fromCode(tmp[0]) == FrameType.busy){
				Log.i("AcmeNfcTag", "the send inturrpted due busy answer" +
						"\n_________________SEND_INTERRUPTED__________________");
				throw new TagCommException(TagCommException.CommErrorType.I2C_BUSY,tmp);
			}
			if (((tmp[0]>>4)&0x01) == 1) {
				sendAck(1000);
			}
			// An error bit (bit 5) in a fragment is only reported to the listener; the fragment is
			// still copied and the transfer goes on.
			if (listener != null ) {
				if (((tmp[0]>>5)&0x01) == 1) {
					listener.onStatus("Error while receiving data");
				}
				listener.onRange(receivedData,dataSize);
			}
			// Only the 62 bytes after the two header bytes are payload, and the final fragment
			// contributes just what is left.
			len = Math.min( bytesLeft, 62 );
			System.arraycopy(tmp, 2, data, receivedData, len);
			bytesLeft -= len;
		}
		Log.i("AcmeNfcTag", "send end due recieving all data Received data size"+ dataSize);
		Log.i("AcmeNfcTag","_____________________SEND_END____________________");
		return data;
	}

	/**
	 * Acknowledges a received frame by writing a zero-filled 64-byte frame whose first byte is the
	 * ack code, once the tag allows writing within timeout milliseconds.
	 */
	private void sendAck(long timeout) throws IOException, TagCommException, NfcTimeoutException {
		byte[] frame = new byte[64];
		frame[0] = FrameType.ack.getCode();
		waitTag(TagStatus.NfcState.NFC_CAN_WRITE, timeout);
		writeSram(frame);
	}

	// Sends the argument fragment by fragment and returns the answer to the last fragment
	@Nullable
	private byte[] sendArgument(byte[] argument) throws IOException, TagCommException, NfcTimeoutException {
		// Unlike sendData, argument fragments carry no size header: every fragment puts up to 62
		// bytes at offset 2, and only the last one asks for an answer.
		byte[] lastFragment;
		byte[] retValue = new byte[64];
		// Example: a 70-byte argument gives ceil(70/62) = 2 fragments, 62 bytes then 8. An empty
		// argument gives 0, so nothing is written and the zero-filled 64-byte retValue is
		// returned.
		int fragmentCount = (int) Math.ceil((double) argument.length / 62);
		Log.i("AcmeNfcTag", "sendArg: size " + argument.length + " packets: " + fragmentCount);
		lastFragment = new byte[64];
		lastFragment[0] = (byte) (FragmentType.last_fragment.getHeaderBits() | 0x10 //sending query
				| FrameType.command.getCode());
		for ( int i = 0; i < fragmentCount; i++ ) {
			Log.i("AcmeNfcTag","sendArg: send packet "+ i +" of "+ fragmentCount);
			if (i == fragmentCount - 1) {
				// Copies the remainder, at most 62 bytes; the rest of lastFragment stays zero.
				System.arraycopy(argument, i * 62, lastFragment, 2, argument.length - (i * 62));
				waitTag(TagStatus.NfcState.NFC_CAN_WRITE, 1_000);
				writeSram(lastFragment);
				waitTag(TagStatus.NfcState.NFC_CAN_READ, 1_000);
				retValue = readConfigPages();
			}
			else {
				byte[] fragment = new byte[64];
				// Every fragment except the last, including the first, is marked middle_fragment
				// and requests no answer, so nothing is read back between them.
				fragment[0] = (byte) (FragmentType.middle_fragment.getHeaderBits() | FrameType.command.getCode());
				System.arraycopy(argument, i * 62, fragment, 2, 62);
				waitTag(TagStatus.NfcState.NFC_CAN_WRITE, 1000);
				writeSram(fragment);
			}
		}
		return retValue;
	}

	/**
	 * Sends a data block once a command or argument was accepted, and returns the frame the device
	 * answers after the last fragment. Size and fragment count travel only in the first frame,
	 * least significant byte first, at offsets 2 to 4 and 5 to 6. They come ahead of 57 payload
	 * bytes; later fragments carry 62 bytes from offset 2.
	 */
	@Nullable
	private byte[] sendData(final byte[] sendBuffer, @Nullable TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		byte[] dataSize = new byte[3];
		byte[] fragCount = new byte[2];
		byte[] tmp = new byte[64];
		int sentBytes = 0;
		int len;
		int size = sendBuffer.length;
		int fragmentCount = PacketUtils.fragmentCount(size);
		Log.i("AcmeNfcTag", "sendData: size "+size +" packets: "+fragmentCount);
		// Example: size 150 gives dataSize {0x96, 0x00, 0x00}, and a fragment count of 3 gives
		// fragCount {3, 0}.
		dataSize[2] = (byte) (size >> 16);
		dataSize[1] = (byte) (size >> 8);
		dataSize[0] = (byte) size;
		fragCount[1] = (byte) (fragmentCount >> 8);
		fragCount[0] = (byte) fragmentCount;
		running = true;
		// sending data
		for ( int i = 0; i < fragmentCount; i++ ) {
			Log.i("AcmeNfcTag", "sendData: written bytes "+sentBytes+" of "+ size+"\n");
			if (!running){
				Log.i("AcmeNfcTag", "sendData: process interrupted\n");
				throw new TagCommException(TagCommException.CommErrorType.THREAD_INTERRUPTED,null);
			}
			// A block that fits one frame is sent as not_fragment with the ack bit set, so its
			// answer is read at once. The copy of size bytes at offset 7 throws if size is above
			// 57.
			if (i == 0 && i == fragmentCount - 1) {
				tmp = new byte[64];
				tmp[0] = (byte) (FragmentType.not_fragment.getHeaderBits() | 0x10 |
						FrameType.data.getCode());
				System.arraycopy(dataSize, 0, tmp, 2, 3);
				System.arraycopy(fragCount, 0, tmp, 5, 2);
				System.arraycopy(sendBuffer, 0, tmp, 7, size);
				waitTag(TagStatus.NfcState.NFC_CAN_WRITE, 1_000);
				writeSram(tmp);
				waitTag(TagStatus.NfcState.NFC_CAN_READ, 1000);
				tmp = readConfigPages();
			}
			else {
				waitTag(TagStatus.NfcState.NFC_CAN_WRITE, 1000);
				// The first fragment has no ack bit, so the device answers nothing until the last
				// fragment. This branch copies a fixed 57 bytes, so it needs a size of at least
				// 57.
				if (i == 0)  {
					tmp = new byte[64];
					tmp[0] = (byte) (FragmentType.first_fragment.getHeaderBits() | FrameType.data.getCode());
					System.arraycopy(dataSize, 0, tmp, 2, 3);
					System.arraycopy(fragCount, 0, tmp, 5, 2);
					System.arraycopy(sendBuffer, 0, tmp, 7, 57);
					writeSram(tmp);
					len = 57;
				}
				else if (i == fragmentCount - 1) {
					// Example: size 150 sends 57, then 62 (sentBytes 119), and this last fragment
					// takes 150 - 119 = 31 bytes. Its ack bit makes the device reply, and that
					// reply replaces tmp.
					len = size-sentBytes;
					tmp = new byte[64];
					tmp[0] = (byte) (FragmentType.last_fragment.getHeaderBits() | 0x10 | FrameType.data.getCode());
					System.arraycopy(sendBuffer, sentBytes, tmp, 2, len);
					writeSram(tmp);
					waitTag(TagStatus.NfcState.NFC_CAN_READ, 1000);
					tmp = readConfigPages();
				}
				else {
					tmp = new byte[64];
					tmp[0] = (byte) (FragmentType.middle_fragment.getHeaderBits() | FrameType.data.getCode());
					System.arraycopy(sendBuffer, sentBytes, tmp, 2, 62);
					writeSram(tmp);
					len = 62;
				}
				sentBytes += len;
				// Progress is reported only in multi-fragment transfers, after each fragment is
				// written; the single-frame branch never calls onRange.
				if (listener != null ) {
					listener.onRange(sentBytes,size);
				}
			}
		}
		// The full 64-byte answer read after the last fragment, which sendCommand inspects for
		// busy, data or a final status.
		return tmp;
	}

	/**
	 * Clears the process-wide values only; instance state such as connected or running is left as
	 * it is.
	 */
	protected static void resetStatics() {
		ndefRecords = null;
		deviceInfo = null;
		rawData = null;
	}
	/* Command functions. Those functions are used for communication in higher level */
	protected boolean clearSetting(DataSetType settingType) throws IOException, TagCommException, NfcTimeoutException {
		// The data set's label, encoded as bytes, is the command argument; only an ack as first
		// byte counts as cleared.
		byte[] status = sendCommand(Command.clear_generic, settingType.getLabel().getBytes(), null, null);
		return FrameType.fromCode(status[0]) == FrameType.ack;
	}

	public boolean clearRsl() throws IOException, TagCommException, NfcTimeoutException {
		return clearSetting(DataSetType.RSL);
	}

	public boolean clearWhitelist() throws IOException, TagCommException, NfcTimeoutException {
		return clearSetting(DataSetType.WHITELIST);
	}

	public boolean clearStatusFlags() throws IOException, TagCommException, NfcTimeoutException {
		return clearSetting(DataSetType.STATUS_FLAGS);
	}

	/**
	 * True only when the device acknowledges the command without a payload reply.
	 */
	public Boolean closeSession() throws IOException, TagCommException, NfcTimeoutException {
		byte[] res = this.sendCommand(Command.closeSession, null, null, null);
		return FrameType.fromCode(res[0]) == FrameType.ack;
	}

	public abstract String getDeviceName();

	/**
	 * Sends the header built from firmwareInfo as argument and expects ack_delayed_result;
	 * updateFirmware then polls the outcome through getTagStatus.
	 */
	public boolean initFwUpdate(FirmwareInfo firmwareInfo) throws IOException, TagCommException, NfcTimeoutException {
		byte[] data = PacketUtils.buildFirmwareHeader(firmwareInfo);
		byte [] ans =sendCommand(Command.initializeFwUpdate, data, null, null);
		return FrameType.fromCode(ans[0])== FrameType.ack_delayed_result;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The answer is discarded; only exceptions from waiting, writing or a busy reply reach the
	 * caller.
	 */
	public void sendEmpty() throws IOException, TagCommException, NfcTimeoutException {
		sendCommand(Command.empty,null,null,null);
	}

	/**
	 * Sends the label as argument and no data. A data answer is collected by receiveData and
	 * returned as payload; any other answer comes back as one status byte.
	 */
	protected byte[] readGeneric(final DataSetType settingType, @Nullable TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		return sendCommand(Command.read_generic, settingType.getLabel().getBytes(), null,listener);
	}

	public byte[] readRsl(TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		// listener is used here without a null check, unlike in readGeneric.
		listener.onMode(ProgressStep.READ_RSL);
		return readGeneric(DataSetType.RSL,listener);
	}

	public byte[] readWhitelist(TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		listener.onMode(ProgressStep.READ_WHITELIST);
		return readGeneric(DataSetType.WHITELIST,listener);
	}

	public boolean clearSettings() throws IOException, TagCommException, NfcTimeoutException {
		return clearSetting(DataSetType.SETTINGS);
	}

	// -------------------------------------------------------------------------
	// Send Command
	// -------------------------------------------------------------------------
	@Nullable
	protected byte[] sendCommand(final Command command, final byte[] args, final byte[] data, @Nullable TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		// Every exchange starts with the command frame, and what follows depends on its answer and
		// on which of args and data are given. Busy throws I2C_BUSY, and a data answer is valid
		// only when nothing is left to send. An ack lets args go out first and data second, and
		// any other status ends the exchange. Callers get a received payload, a one-byte status,
		// or a full 64-byte frame after sendData. They read index 0 or, like authenticate, tell
		// the cases apart by length.
		Log.i("AcmeNfcTag","_____________________SEND_START____________________\n");
		Log.i("AcmeNfcTag","Command is " + command + "\t Argument is " +( args!=null? args.length :"null") +"\t Data is: "+(data != null ?data.length:"null")+"\n");
		
		byte[] answer = sendCommandFrame(command, 1_000);
		// Bit 5 of the answer is only reported; the exchange continues.
		if (listener != null && ((answer[0]>>5)&0x01) == 1) {
			listener.onStatus("answer of " + command + "has error");
		}
		byte[] tmp;
		FrameType status = FrameType.fromCode(answer[0]);
		Log.i("AcmeNfcTag","sending command answer is "+status.toString()+"\n");
		// Verify that no error occurred

		if (status== FrameType.busy){
			Log.i("AcmeNfcTag", "the send inturrpted due busy answer" +
					"\n_________________SEND_INTERRUPTED__________________\n");
			throw new TagCommException(TagCommException.CommErrorType.I2C_BUSY,answer);
		}
		else if(status!= FrameType.data && status!= FrameType.ack){
			Log.i("AcmeNfcTag", "send end due "+status);
			Log.i("AcmeNfcTag","_____________________SEND_END______________________\n");
			// Statuses other than data and ack, such as ack_delayed_result, are returned as a
			// single byte.
			return Arrays.copyOf(answer,1);
		}
		else if(status== FrameType.data){
			// A data answer to a command that still has args or data to send is out of sequence.
			// The pending data is not read, and a one-byte invalid_data status is returned
			// instead.
			if ( args == null && data == null ) {
				return receiveData(answer, listener);
			}
			Log.i("AcmeNfcTag", "send end due false position"+status);
			Log.i("AcmeNfcTag","_____________________SEND_END______________________\n");
			return new byte[]{FrameType.invalid_data.getCode()}; // one status byte
		}
		else if((args==null)){
			// With neither args nor data, the ack itself is the result.
			if(data==null){
				Log.i("AcmeNfcTag", "send end due "+status);
				Log.i("AcmeNfcTag","_____________________SEND_END______________________\n");
				return Arrays.copyOf(answer,1);//we just want to send a Command
			}
			else{
				// Data goes out straight after the command's ack, without an argument phase.
				tmp = sendData(data, listener);
				if (listener!=null &&((tmp[0]>>5)&0x1)==1) {
					listener.onStatus("error bit while sending the data of " + command);
				}
				status = FrameType.fromCode(tmp[0]);
				if (status== FrameType.busy){
					Log.i("AcmeNfcTag", "the send inturrpted due busy answer" +
							"\n_________________SEND_INTERRUPTED__________________\n");
					throw new TagCommException(TagCommException.CommErrorType.I2C_BUSY,tmp);
				}
				// Any non-data answer to the data is returned as the whole 64-byte frame, not
				// trimmed to one byte.
				if(status!= FrameType.data){
					Log.i("AcmeNfcTag", "send end due "+status.toString());
					Log.i("AcmeNfcTag","_____________________SEND_END____________________\n");
					return tmp;
				}
				return receiveData(tmp,listener);
			}

		}
		else {
			// Arguments go first; the answer to their last fragment decides whether data follows.
			tmp = sendArgument(args);
			status = FrameType.fromCode(tmp[0]);
			if (status == FrameType.busy) {
				Log.i("AcmeNfcTag", "the send inturrpted due busy answer" +
						"\n_________________SEND_INTERRUPTED__________________\n");
				throw new TagCommException(TagCommException.CommErrorType.I2C_BUSY,tmp);
			} else if (status == FrameType.data || status == FrameType.ack) {
				// As with the command frame, a data reply is accepted only when no data block is
				// pending.
				if (status == FrameType.data) {
					if (data == null) {
						return receiveData(tmp, listener);
					}
					else{
						status = FrameType.invalid_data;
						Log.i("AcmeNfcTag", "send end due "+status + "\n");
						Log.i("AcmeNfcTag","_____________________SEND_END____________________\n");
						return new byte[]{status.getCode()}; // one status byte
					}
				} else {
					if (data == null) {
						Log.i("AcmeNfcTag", "send end due " + FrameType.fromCode(tmp[0]) + "\n");
						Log.i("AcmeNfcTag","_____________________SEND_END____________________\n");
						return Arrays.copyOf(tmp, 1);
					} else {
						// Data follows the argument only after the device acknowledged it; the
						// reply is either received as payload or returned whole.
						tmp = sendData(data, listener);
						if(listener!=null && ((tmp[0]>>5)&0x1)==1) {
							listener.onStatus("error bit while sending the data of " + command);
						}
						status = FrameType.fromCode(tmp[0]);
						if(status!= FrameType.data){
							Log.i("AcmeNfcTag", "send end due "+status.toString());
							Log.i("AcmeNfcTag","_____________________SEND_END____________________\n");
							return tmp;
						}
						return receiveData(tmp,listener);
					}
				}
			} else {
				// Answers to the argument that are neither busy, data nor ack end the exchange as
				// one status byte.
				Log.i("AcmeNfcTag", "send end due "+status.toString());
				Log.i("AcmeNfcTag","_____________________SEND_END____________________\n");
				return Arrays.copyOf(tmp, 1);
			}
		}
	}

	/**
	 * Writes the command header once the tag accepts writes, then waits for and returns the full
	 * answer frame; both waits use the same timeout.
	 */
	@Nullable
	byte[] sendCommandFrame(Command command, long timeout) throws IOException, TagCommException, NfcTimeoutException {
		waitTag(TagStatus.NfcState.NFC_CAN_WRITE, timeout);
		boolean commandExecuted = writeSram(command.toHeader(true, false));
		Log.i("AcmeNfcTag", "sendCommand: " + command + " status" + commandExecuted);        // write command

		// A false return from writeSram becomes an IOException, so no answer is read for a command
		// that was not written.
		if (!commandExecuted) {
			throw new IOException("can not write SRAM");
		}
		waitTag(TagStatus.NfcState.NFC_CAN_READ, timeout);
		byte[] status = this.readConfigPages();
		// bit 4 of the header asks for an acknowledgement; a data frame is acknowledged once, by
		// receiveData
		if (((status[0] >> 4) & 0x01) == 1 && FrameType.fromCode(status[0]) != FrameType.data) {
			sendAck(1000);
		}
		Log.i("AcmeNfcTag", "sendCommand: status is " + FrameType.fromCode(status[0]));
		return status;
	}

	/**
	 * Only records the flag; no connection to the tag is opened or closed here, and disconnect
	 * just clears it.
	 */
	public void setActive(boolean connected) {
		this.connected = connected;
	}

	public void disconnect() {
		setActive(false);
	}

	/**
	 * Makes a running sendData or receiveData loop throw THREAD_INTERRUPTED before its next
	 * fragment; sendArgument does not check the flag.
	 */
	public void stopTransfer() {
		this.running = false;
	}

	/**
	 * Resumes a transfer from startAddr by sending only the image tail as data; copyOfRange throws
	 * if startAddr is beyond the image length.
	 */
	public boolean transferFwImage(FirmwareInfo firmwareInfo, int startAddr, @Nullable TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		byte[] image = Arrays.copyOfRange(firmwareInfo.getImage(), startAddr, firmwareInfo.getImage().length);
		byte[] res = this.sendCommand(Command.transferFwUpdate, null, image, listener);
		// Only the low four bits are compared, so flag bits 4 and 5 in the answer do not affect
		// the result.
		int status = res[0] & 0x0F;

		return status == FrameType.ack.getCode();
	}

	/**
	 * Runs a state machine on the device's delayed-result status, read once per round after
	 * waitTag allows writing (up to 20 s). Any unlisted status triggers initialisation, and
	 * INIT_TRUE resumes or skips the image transfer and requests verification. VERIFY_TRUE
	 * activates and closes the session, and VERIFY_FALSE fails. There is no round limit: the loop
	 * ends only by a return or an exception such as a waitTag timeout. listener must not be null.
	 */
	public boolean updateFirmware(FirmwareInfo firmwareInfo, int startIndex, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {

		// startTime is reset after a transfer and verification. The later sleep therefore scales
		// with the time spent polling since then, or since entry when no transfer happened.
		long startTime = System.currentTimeMillis();
		int fwStartIndex;
		while (true) {
			TagStatus.NfcState awaitedState = TagStatus.NfcState.NFC_CAN_WRITE;
			Log.i("AcmeNfcTag", "updateFw: waiting tag reach " + awaitedState + " with timeout 20000");
			waitTag(awaitedState, 20000);
			UpdateStatus status = this.getTagStatus();
			Log.i("AcmeNfcTag", "updateFw: tag status is " + status.toString());
			switch (status) {
				case VERIFY_TRUE:
					listener.onMode(ProgressStep.ACTIVATE_FIRMWARE);
					byte[] data;
					// startIndex also decides the wait below: only an activation with startIndex 0
					// sleeps before returning.
					if(startIndex == 0){
						data = new byte[4];
					}else{
						data = ByteUtils.intToBytes(startIndex);
					}
					boolean activatePass = activateFwUpdate(
							data);
					if (!activatePass) {
						listener.onStatus("Activating the Firmware failed");
						return false;
					}
					boolean closePass = closeSession();
					if (!closePass) {
						listener.onStatus("Closing session with device failed");
						return false;
					}
					if(startIndex==0) {
						listener.onMode(ProgressStep.WAIT_FOR_ACTIVATION);
						long elapsed = System.currentTimeMillis() - startTime;
						// Sleeps twice the time elapsed since startTime; for example, 3,000 ms
						// elapsed gives a 6,000 ms sleep before true is returned.
						SystemClock.sleep(elapsed * 2);
					}
					return true;
					// ___________________________INIT_____________________________
				case INIT_TRUE:
					// The reply's payload length is taken as the offset the device already holds.
					// Its MAC is checked against the image signature to decide whether that
					// partial image belongs to this firmware.
					FrameHeader fwDef = this.getFwStartIndex();
					fwStartIndex = fwDef.getPayloadLength();
					boolean signatureCorrect = fwDef.verifyMac(firmwareInfo.getSignature());

					if (signatureCorrect) {
						//if same firmware continue

						if (fwStartIndex >= firmwareInfo.getImage().length) {
							// The device already holds the whole image, so only verification is
							// requested, and startTime is not reset in this case.
							boolean verifyPass = verifyFirmware();
							if (!verifyPass) {
								listener.onStatus("Verifying the Firmware failed");
								return false;
							}
							// _________________Transferring______________________________
						} else {
							listener.onMode(ProgressStep.TRANSFER_FIRMWARE);
							// Only the bytes from fwStartIndex on are sent.
							boolean transferPass = transferFwImage(firmwareInfo, fwStartIndex, listener);
							if (!transferPass) {
								listener.onStatus("Transfering the image failed");
								return false;
							}
							listener.onMode(ProgressStep.VERIFY_FIRMWARE);
							boolean verifyPass = verifyFirmware();
							if (!verifyPass) {
								listener.onStatus("Verifying the Firmware failed");
								return false;
							}
							startTime = System.currentTimeMillis();
						}
					} else {
							// The image on the device does not match, so the session is closed and
							// the next round's status decides how to continue.
							boolean closeSession = closeSession();
							if (!closeSession) {
								listener.onStatus("Closing session with device failed");
								return false;
							}
					}
					break;

				//_____________________VERIFYING_________________________________
				case VERIFY_FALSE:
					// A failed verification is final; no retry or new initialisation is attempted.
					listener.onStatus("Verifying the Firmware failed");
					return false;

				default:
					// Every other status starts a new initialisation, whose delayed result is read
					// in the next round.
					listener.onMode(ProgressStep.INIT_FIRMWARE_UPDATE);
					boolean initPass = initFwUpdate(firmwareInfo);
					if (!initPass) {
						listener.onStatus("Initialising the device failed");
						return false;
					}
					break;
			}
			// Pause between polling rounds.
			SystemClock.sleep(50);
		}
	}
	/**
	 * Like initFwUpdate, success is ack_delayed_result; updateFirmware reads the outcome as
	 * VERIFY_TRUE or VERIFY_FALSE from getTagStatus.
	 */
	public boolean verifyFirmware() throws IOException, TagCommException, NfcTimeoutException {
		byte[] ans =sendCommand(Command.verifyFwUpdate, null, null, null);
		return FrameType.fromCode(ans[0])== FrameType.ack_delayed_result;
	}

	/**
	 * Polls the tag's registers without pause until the state matches or timeout milliseconds
	 * pass. The state captured when the TagStatus is built is tested first. An already reached
	 * state returns without any readRegisters call, and a timeout of 0 checks only that state.
	 */
	public void waitTag(TagStatus.NfcState reachedState, long timeout) throws IOException, TagCommException, NfcTimeoutException {
		Log.i("AcmeNfcTag", "waitTag to be: " + reachedState.toString() + " with timeout: " + timeout);
		long timeOut = System.currentTimeMillis() + timeout;
		TagStatus nfcTagStatus = new TagStatus(this);
		Log.i("AcmeNfcTag","actual session regs is "+ nfcTagStatus.getState().toString());
		while (nfcTagStatus.getState() != reachedState && System.currentTimeMillis() < timeOut) {
			nfcTagStatus.readRegisters();
		}
		Log.i("AcmeNfcTag","the new Status is "+ nfcTagStatus.getState().toString());
		if(nfcTagStatus.getState() != reachedState){
			Log.i("AcmeNfcTag", "TIME IS OUT : failed to reach " + reachedState);
			// Ending in NOT_PASS_THROUGH is reported as DEACTIVATED_SRAM instead of a timeout, so
			// callers can tell a disabled pass-through from a slow device.
			if(nfcTagStatus.getState() == TagStatus.NfcState.NOT_PASS_THROUGH){
				throw new TagCommException(TagCommException.CommErrorType.DEACTIVATED_SRAM,null);
			}
			throw new NfcTimeoutException(timeout);
		}

	}

	// -------------------------------------------------------------------------
	// Write generic
	// -------------------------------------------------------------------------

	@Nullable
	protected byte[] writeGeneric(DataSetType settingType, final byte[] data, @Nullable TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		// Sends the label as argument and the data block after it; the reply is a one-byte status
		// or, once data was sent, the full answer frame.
		return sendCommand(Command.write_generic, settingType.getLabel().getBytes(), data,listener);
	}
	/**
	 * Only the first byte is judged, which works for both the one-byte and the 64-byte answer
	 * shapes; listener must not be null.
	 */
	public boolean writeWhitelist(final byte[] data, TagListener listener) throws IOException, TagCommException, NfcTimeoutException {
		listener.onMode(ProgressStep.WRITE_WHITELIST);
		byte[] answer = writeGeneric(DataSetType.WHITELIST, data, listener);
		return FrameType.fromCode(answer[0]) == FrameType.ack;
	}

	// --------------------- Data classes and enums ----------------------------------



	public enum DeviceInfoField {
		/**
		 * Each constant pairs a short field code with a ProgressStep id; only the code is exposed,
		 * through getLabel.
		 */
		FIRMWARE_VERSION("FW", ProgressStep.FIRMWARE_VERSION),
		ARTICLE_NUMBER("AN", ProgressStep.ARTICLE_NUMBER),
		PROTOCOL_VERSION("PV", ProgressStep.PROTOCOL_VERSION),
		ID("ID",ProgressStep.ID),
		IMEI("IMEI",ProgressStep.IMEI);
		private final String label;

		DeviceInfoField(String label, int progressStepStringResourceId) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}
	}

	/**
	 * The label is sent, as bytes, as the argument of the generic read, write and clear commands;
	 * the labels are plain ASCII, so each character becomes one byte.
	 */
	public enum DataSetType {
		WHITELIST("Whitelist"),
		DEVICE_STATUS("Devicestatus"),
		RSL("RSL"),
		SETTINGS("Settings"),
		STATUS_FLAGS("Statusflags"),
		CREDENTIALS("Credentials");

		final String label;

		DataSetType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}
	}

	/**
	 * Logs in in two steps, starting with auth_request and no payload. A one-byte answer is a bare
	 * status, and ack then counts as success without using pw. Otherwise the answer is a received
	 * payload that SecurePayload combines with pw. The built result goes out as the argument of
	 * auth_response, whose ack decides the outcome.
	 */
	public boolean authenticate(final byte[] pw) throws IOException, TagCommException, NfcTimeoutException {
		Log.i("AcmeNfcTag", "auth start");
		byte[] reqAnswer;
		byte[] resAnswer;
		boolean error;
		//Send Request
		reqAnswer = sendCommand(Command.auth_request, null, null,null);
		if(reqAnswer.length==1) {
			Log.i("authTag", "authReq answer is: " + FrameType.fromCode(reqAnswer[0]).toString());
			error = !(FrameType.fromCode(reqAnswer[0]) == FrameType.ack);
		}
		else{
			if (pw != null) {
				SecurePayload auth;
				try {
					Log.i("authTag", "encryption started with reqAnswer" + Arrays.toString(reqAnswer));
					// An IllegalArgumentException from SecurePayload returns false without sending
					// a response.
					auth = new SecurePayload(pw, reqAnswer);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					Log.i("authTag", "encryption problem");
					return false;
				}

				auth.buildPacket();
				Log.i("authTag", "encryption result is " + Arrays.toString(auth.getResult()));
				//Send Response
				resAnswer = sendCommand(Command.auth_response, auth.getResult(), null, null);
				Log.i("authTag", "authReq response is: " + FrameType.fromCode(resAnswer[0]).toString());
				error = !(FrameType.fromCode(resAnswer[0]) == FrameType.ack);
			}
			else {
				// A payload answer needs a password, so a null pw fails without sending
				// auth_response.
				Log.i("authTag","password is null");
				return false;
			}
		}
		return !error;
	}



	/**
	 * Builds an AES_CBC SecurePayload from password and uid and sends it as the argument of
	 * setPassword. Returns the FrameType of the first answer byte; a busy device throws instead.
	 */
	public FrameType changePassword(final String password, final String uid) throws IOException, TagCommException, NfcTimeoutException {
		final SecurePayload data = new SecurePayload(password, uid, SecurePayload.SecurityMode.AES_CBC);

		data.buildPacket();
		return FrameType.fromCode(this.sendCommand(Command.setPassword, data.getResult(), null, null)[0]);
	}

	/**
	 * offset is sent as the argument; updateFirmware passes four zero bytes for a fresh start.
	 */
	public boolean activateFwUpdate(final byte[] offset) throws IOException, TagCommException, NfcTimeoutException {
		byte[] res = this.sendCommand(Command.activateFwUpdateLater, offset, null, null);
		return FrameType.fromCode(res[0]) == FrameType.ack;
	}

	/**
	 * Wraps whatever sendCommand returns, payload or a one-byte status, in a FrameHeader;
	 * updateFirmware reads the resume offset from its payload length.
	 */
	public FrameHeader getFwStartIndex() throws IOException, TagCommException, NfcTimeoutException {
		final byte[] res = sendCommand(Command.getStartIndexFwUpdate, null, null, null);
		return new FrameHeader(res);
	}

	/**
	 * Maps the getDelayResult answer through UpdateStatus.fromBytes; this is the status
	 * updateFirmware switches on.
	 */
	public UpdateStatus getTagStatus() throws IOException, TagCommException, NfcTimeoutException {
		return UpdateStatus.fromBytes(this.sendCommand(Command.getDelayResult, null, null,null));
	}

	@Override
	public boolean equals(Object obj) {
		// self check
		if (this == obj)
			return true;
		// null check
		if (obj == null)
			return false;
		// Compares simple class names, so two tags are equal only if their concrete classes share
		// a simple name and Arrays.equals finds their tag ids equal.
		if (!this.getClass().getSimpleName().equals(obj.getClass().getSimpleName()))
			return false;
		return Arrays.equals(this.getTagId(), ((NfcCommandTag) obj).getTagId());
	}
}
