/*
 * Runs an external command in a given working directory and returns all its output as one string,
 * with standard error merged into standard output.
 */
package net.rentavan.app.module.systemutils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 运行命令
 */
public class CMDExecute {

    public String run(String[] cmd, String workdirectory)
            throws IOException {
        String result = "";
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);    //创建进程生成器，并指定其命令和参数.
            InputStream in = null;

            byte[] re = null;
            if (workdirectory != null) {
                // 设置一个子进程的工作目录
                builder.directory(new File(workdirectory));
                //合并标准错误和标准输出
                builder.redirectErrorStream(true);
                //使用此进程生成器的属性启动一个新进程
                Process process = builder.start();
                //getInputStream 获取输入流 ，连接到进程的正常输出
                in = process.getInputStream();
                re = new byte[1024];
            }
            int count;
            // Reads until end of stream in 1024-byte chunks, decoding each chunk with the platform
            // default charset and appending it.
            while ((count = in.read(re)) != -1) {
                result = result + (new String(re, 0, count));
            }
            if (in != null) {
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a failed start or read, is printed and returned as null
            // instead of being thrown.
            return null;
        }
        return result;
    }
}
