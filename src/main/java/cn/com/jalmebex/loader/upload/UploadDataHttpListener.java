package cn.com.jalmebex.loader.upload;

public interface UploadDataHttpListener {


	/**
	 * 上传成功
	 * 
	 * @param uploadId
	 */
	public void uploadSuccess(String uploadId);

	/**
	 * 上传失败
	 * 
	 * @param uploadId
	 */
	public void uploadFail(String uploadId);


}
