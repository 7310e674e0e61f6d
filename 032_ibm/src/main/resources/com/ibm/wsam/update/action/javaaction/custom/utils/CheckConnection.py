# wsadmin -lang jython -f CheckConnection.py <node> <server>
#
# Checks that wsadmin reaches the server process: prints ITCAM-SUCCESS when it does,
# ITCAM-ERROR otherwise.
import sys
try:
    node = sys.argv[0]
    server = sys.argv[1]
    if AdminControl.completeObjectName('type=Server,node=' + node + ',process=' + server + ',*'):
        print 'ITCAM-SUCCESS'
    else:
        print 'ITCAM-ERROR: server ' + node + '/' + server + ' not found'
except:
    print 'ITCAM-ERROR: ' + str(sys.exc_info()[1])
